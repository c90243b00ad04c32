/*
 * Wraps a DsApiUserPrivileges as an Android Parcelable, writing its five boolean flags as ints and
 * reading them back in the same order. writeToParcel and the CREATOR create a fresh
 * IdentityCollection and delegate to the static write and read, where each record opens with an
 * int key, so a repeated instance is stored once and comes back as one shared object.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class DsApiUserPrivileges$$Parcelable
    implements Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiUserPrivileges> {
  private DsApiUserPrivileges dsApiUserPrivileges$$0;

  public DsApiUserPrivileges$$Parcelable(DsApiUserPrivileges dsApiUserPrivileges$$2) {
    dsApiUserPrivileges$$0 = dsApiUserPrivileges$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // Each top-level write gets a fresh IdentityCollection, and nested writes reuse it.
    write(dsApiUserPrivileges$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(DsApiUserPrivileges dsApiUserPrivileges$$1, Parcel parcel$$1,
                           int flags$$0, IdentityCollection identity$$0) {
    // getKey returns -1 for an instance not yet written; any other key is written alone as a
    // back-reference.
    int identity$$1 = identity$$0.getKey(dsApiUserPrivileges$$1);
    if (identity$$1 != -1) {
      parcel$$1.writeInt(identity$$1);
    } else {
      parcel$$1.writeInt(identity$$0.put(dsApiUserPrivileges$$1));
      // The order starts with canManageOrganization, unlike the declarations, and read must follow
      // it exactly; true is written as 1 and false as 0.
      parcel$$1.writeInt(dsApiUserPrivileges$$1.canManageOrganization ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPrivileges$$1.canCommentPosts ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPrivileges$$1.canManageCommunity ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPrivileges$$1.canSharePosts ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPrivileges$$1.canSubmitPosts ? 1 : 0);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiUserPrivileges getParcel() {
    return dsApiUserPrivileges$$0;
  }

  public static com.garlevio.dsapi.v1.type.DsApiUserPrivileges read(android.os.Parcel parcel$$2, IdentityCollection identity$$3) {
    int i$$0 = parcel$$2.readInt();
    DsApiUserPrivileges obj$$0;
    // An unseen key means five flag ints follow; a seen key refers to an object already read.
    if (!identity$$3.containsKey(i$$0)) {
      // The key is reserved and the empty object registered before its fields are read.
      int key$$2 = identity$$3.reserve();
      DsApiUserPrivileges dsApiUserPrivileges$$3 = new com.garlevio.dsapi.v1.type.DsApiUserPrivileges();
      identity$$3.put(key$$2, dsApiUserPrivileges$$3);
      dsApiUserPrivileges$$3.canManageOrganization = parcel$$2.readInt() == 1;
      dsApiUserPrivileges$$3.canCommentPosts = parcel$$2.readInt() == 1;
      dsApiUserPrivileges$$3.canManageCommunity = parcel$$2.readInt() == 1;
      dsApiUserPrivileges$$3.canSharePosts = parcel$$2.readInt() == 1;
      dsApiUserPrivileges$$3.canSubmitPosts = parcel$$2.readInt() == 1;
      obj$$0 = dsApiUserPrivileges$$3;
      identity$$3.put(i$$0, obj$$0);
    } else {
      // A known key that is still reserved refers to a record not yet finished, so read throws.
      if (identity$$3.isReserved(i$$0)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      obj$$0 = (DsApiUserPrivileges)identity$$3.get(i$$0);
    }
    return obj$$0;
  }

  public static final Parcelable.Creator<DsApiUserPrivileges$$Parcelable> CREATOR = new Parcelable.Creator<DsApiUserPrivileges$$Parcelable>() {
    @Override
    public DsApiUserPrivileges$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      return new DsApiUserPrivileges$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public DsApiUserPrivileges$$Parcelable[] newArray(int size) {
      return new DsApiUserPrivileges$$Parcelable[size];
    }
  };
}
