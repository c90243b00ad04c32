/*
 * Wraps a DsApiUserPermissions as an Android Parcelable by writing its twelve boolean flags as
 * ints and reading them back in the same sequence. writeToParcel and the CREATOR start a fresh
 * IdentityCollection and delegate to the static write and read, which lead each record with an int
 * key, so a repeated instance is stored once and restored as one shared object.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class DsApiUserPermissions$$Parcelable
    implements Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiUserPermissions> {
  private DsApiUserPermissions dsApiUserPermissions$$0;

  public DsApiUserPermissions$$Parcelable(DsApiUserPermissions dsApiUserPermissions$$2) {
    dsApiUserPermissions$$0 = dsApiUserPermissions$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // Each top-level write gets a fresh IdentityCollection, and nested writes reuse it.
    write(dsApiUserPermissions$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(DsApiUserPermissions dsApiUserPermissions$$1, Parcel parcel$$1,
                           int flags$$0, IdentityCollection identity$$0) {
    // -1 from getKey marks an instance not yet written in this pass; otherwise only its existing
    // key goes into the parcel.
    int identity$$1 = identity$$0.getKey(dsApiUserPermissions$$1);
    if (identity$$1 != -1) {
      parcel$$1.writeInt(identity$$1);
    } else {
      parcel$$1.writeInt(identity$$0.put(dsApiUserPermissions$$1));
      // The flag order here differs from the field declarations and must stay identical to read,
      // or values would land in the wrong permissions without any error. True becomes 1 and false
      // becomes 0, so viewPost=true followed by communitySettings=false starts the record with 1,
      // 0.
      parcel$$1.writeInt(dsApiUserPermissions$$1.viewPost ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPermissions$$1.communitySettings ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPermissions$$1.editPost ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPermissions$$1.viewPostStats ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPermissions$$1.listSurvey ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPermissions$$1.listBroadcast ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPermissions$$1.editBroadcast ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPermissions$$1.viewBroadcastStats ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPermissions$$1.listPost ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPermissions$$1.viewBroadcast ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPermissions$$1.viewSurvey ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPermissions$$1.editSurvey ? 1 : 0);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiUserPermissions getParcel() {
    return dsApiUserPermissions$$0;
  }

  public static com.garlevio.dsapi.v1.type.DsApiUserPermissions read(android.os.Parcel parcel$$2, IdentityCollection identity$$3) {
    int i$$0 = parcel$$2.readInt();
    DsApiUserPermissions obj$$0;
    // An unseen key means twelve flag ints follow; a seen key is a back-reference with nothing
    // after it.
    if (!identity$$3.containsKey(i$$0)) {
      // Reserving a key and registering the empty object before reading keeps the key numbering in
      // step with write.
      int key$$2 = identity$$3.reserve();
      DsApiUserPermissions dsApiUserPermissions$$3 = new com.garlevio.dsapi.v1.type.DsApiUserPermissions();
      identity$$3.put(key$$2, dsApiUserPermissions$$3);
      // Only an int equal to 1 reads as true; any other value, not just 0, gives false.
      dsApiUserPermissions$$3.viewPost = parcel$$2.readInt() == 1;
      dsApiUserPermissions$$3.communitySettings = parcel$$2.readInt() == 1;
      dsApiUserPermissions$$3.editPost = parcel$$2.readInt() == 1;
      dsApiUserPermissions$$3.viewPostStats = parcel$$2.readInt() == 1;
      dsApiUserPermissions$$3.listSurvey = parcel$$2.readInt() == 1;
      dsApiUserPermissions$$3.listBroadcast = parcel$$2.readInt() == 1;
      dsApiUserPermissions$$3.editBroadcast = parcel$$2.readInt() == 1;
      dsApiUserPermissions$$3.viewBroadcastStats = parcel$$2.readInt() == 1;
      dsApiUserPermissions$$3.listPost = parcel$$2.readInt() == 1;
      dsApiUserPermissions$$3.viewBroadcast = parcel$$2.readInt() == 1;
      dsApiUserPermissions$$3.viewSurvey = parcel$$2.readInt() == 1;
      dsApiUserPermissions$$3.editSurvey = parcel$$2.readInt() == 1;
      obj$$0 = dsApiUserPermissions$$3;
      identity$$3.put(i$$0, obj$$0);
    } else {
      // A key still marked reserved belongs to an object whose record is unfinished, so read
      // throws instead of returning a partial instance.
      if (identity$$3.isReserved(i$$0)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      obj$$0 = (DsApiUserPermissions)identity$$3.get(i$$0);
    }
    return obj$$0;
  }

  public static final Parcelable.Creator<DsApiUserPermissions$$Parcelable> CREATOR = new Parcelable.Creator<DsApiUserPermissions$$Parcelable>() {
    @Override
    public DsApiUserPermissions$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      return new DsApiUserPermissions$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public DsApiUserPermissions$$Parcelable[] newArray(int size) {
      return new DsApiUserPermissions$$Parcelable[size];
    }
  };
}
