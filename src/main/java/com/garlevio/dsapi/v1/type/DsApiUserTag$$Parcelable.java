/*
 * Wraps a DsApiUserTag as an Android Parcelable by writing name and then value as strings behind
 * an int identity key. writeToParcel and the CREATOR open a fresh IdentityCollection and call the
 * static write and read, so a tag seen twice is written once and restored as one shared object.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class DsApiUserTag$$Parcelable implements Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiUserTag> {
  private DsApiUserTag dsApiUserTag$$0;

  public DsApiUserTag$$Parcelable(DsApiUserTag dsApiUserTag$$2) {
    dsApiUserTag$$0 = dsApiUserTag$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // Each top-level write gets a fresh IdentityCollection, and nested writes reuse it.
    write(dsApiUserTag$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(DsApiUserTag dsApiUserTag$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identity$$0) {
    // -1 from getKey means the tag is new in this pass; otherwise only its key is written.
    int identity$$1 = identity$$0.getKey(dsApiUserTag$$1);
    if (identity$$1 != -1) {
      parcel$$1.writeInt(identity$$1);
    } else {
      parcel$$1.writeInt(identity$$0.put(dsApiUserTag$$1));
      // name must come before value both here and in read; writeString also carries null, which
      // readString returns as null.
      parcel$$1.writeString(dsApiUserTag$$1.name);
      parcel$$1.writeString(dsApiUserTag$$1.value);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiUserTag getParcel() {
    return dsApiUserTag$$0;
  }

  public static com.garlevio.dsapi.v1.type.DsApiUserTag read(android.os.Parcel parcel$$2, IdentityCollection identity$$3) {
    int i$$0 = parcel$$2.readInt();
    DsApiUserTag obj$$0;
    // An unseen key means two strings follow; a seen key refers to a tag already read.
    if (!identity$$3.containsKey(i$$0)) {
      int key$$2 = identity$$3.reserve();
      DsApiUserTag dsApiUserTag$$3 = new com.garlevio.dsapi.v1.type.DsApiUserTag();
      identity$$3.put(key$$2, dsApiUserTag$$3);
      dsApiUserTag$$3.name = parcel$$2.readString();
      dsApiUserTag$$3.value = parcel$$2.readString();
      obj$$0 = dsApiUserTag$$3;
      identity$$3.put(i$$0, obj$$0);
    } else {
      // A key still marked reserved refers to an unfinished record, so read throws.
      if (identity$$3.isReserved(i$$0)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      obj$$0 = (DsApiUserTag)identity$$3.get(i$$0);
    }
    return obj$$0;
  }

  public static final Parcelable.Creator<DsApiUserTag$$Parcelable> CREATOR = new Parcelable.Creator<DsApiUserTag$$Parcelable>() {
    @Override
    public DsApiUserTag$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      return new DsApiUserTag$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public DsApiUserTag$$Parcelable[] newArray(int size) {
      return new DsApiUserTag$$Parcelable[size];
    }
  };
}
