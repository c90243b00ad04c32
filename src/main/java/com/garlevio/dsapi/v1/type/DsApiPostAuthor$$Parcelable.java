/*
 * Moves a DsApiPostAuthor through an Android Parcel as a key int followed by five strings and a
 * long, in the order read expects. Outer writers such as DsApiPost$$Parcelable call the static
 * write and read with their own IdentityCollection, so an author shared by several posts in one
 * pass is sent once and read back as one instance.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

/**
 * Parcelable wrapper for DsApiPostAuthor; read takes the fields back in the order write sends them.
 */
public class DsApiPostAuthor$$Parcelable implements Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiPostAuthor> {
  private DsApiPostAuthor dsApiPostAuthor$$0;

  public DsApiPostAuthor$$Parcelable(DsApiPostAuthor dsApiPostAuthor$$2) {
    dsApiPostAuthor$$0 = dsApiPostAuthor$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // New IdentityCollection per top-level write; nested calls receive the caller's instead.
    write(dsApiPostAuthor$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(DsApiPostAuthor dsApiPostAuthor$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identity$$0) {
    int identity$$1 = identity$$0.getKey(dsApiPostAuthor$$1);
    // A value other than -1 means the author was already sent in this pass, so only its key is
    // written.
    if (identity$$1 != -1) {
      parcel$$1.writeInt(identity$$1);
    } else {
      parcel$$1.writeInt(identity$$0.put(dsApiPostAuthor$$1));
      parcel$$1.writeString(dsApiPostAuthor$$1.author);
      parcel$$1.writeString(dsApiPostAuthor$$1.postSourceName);
      parcel$$1.writeString(dsApiPostAuthor$$1.profileImageUrl);
      parcel$$1.writeString(dsApiPostAuthor$$1.profileUrl);
      parcel$$1.writeString(dsApiPostAuthor$$1.providerUserName);
      // userId is the only long; read must use readLong at this same final position.
      parcel$$1.writeLong(dsApiPostAuthor$$1.userId);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiPostAuthor getParcel() {
    return dsApiPostAuthor$$0;
  }

  public static com.garlevio.dsapi.v1.type.DsApiPostAuthor read(android.os.Parcel parcel$$2, IdentityCollection identity$$3) {
    int i$$0 = parcel$$2.readInt();
    DsApiPostAuthor obj$$0;
    if (!identity$$3.containsKey(i$$0)) {
      // The empty author is registered before its fields are read, then recorded again under the
      // key from the parcel once filled.
      int key$$2 = identity$$3.reserve();
      DsApiPostAuthor dsApiPostAuthor$$3 = new com.garlevio.dsapi.v1.type.DsApiPostAuthor();
      identity$$3.put(key$$2, dsApiPostAuthor$$3);
      dsApiPostAuthor$$3.author = parcel$$2.readString();
      dsApiPostAuthor$$3.postSourceName = parcel$$2.readString();
      dsApiPostAuthor$$3.profileImageUrl = parcel$$2.readString();
      dsApiPostAuthor$$3.profileUrl = parcel$$2.readString();
      dsApiPostAuthor$$3.providerUserName = parcel$$2.readString();
      dsApiPostAuthor$$3.userId = parcel$$2.readLong();
      obj$$0 = dsApiPostAuthor$$3;
      identity$$3.put(i$$0, obj$$0);
    } else {
      if (identity$$3.isReserved(i$$0)) {
        // Stops the read for a key that identity$$3 still reports as reserved.
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      obj$$0 = (DsApiPostAuthor)identity$$3.get(i$$0);
    }
    return obj$$0;
  }

  public static final Parcelable.Creator<DsApiPostAuthor$$Parcelable> CREATOR = new Parcelable.Creator<DsApiPostAuthor$$Parcelable>() {
    @Override
    public DsApiPostAuthor$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      // Starts its own IdentityCollection, matching the fresh one writeToParcel creates.
      return new DsApiPostAuthor$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public DsApiPostAuthor$$Parcelable[] newArray(int size) {
      return new DsApiPostAuthor$$Parcelable[size];
    }
  };
}
