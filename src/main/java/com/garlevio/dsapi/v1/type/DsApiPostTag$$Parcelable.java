/*
 * Wraps a DsApiPostTag so Android can put it in a Parcel. writeToParcel and CREATOR each start a
 * new IdentityCollection, which write and read then share. Through it, an instance already written
 * is sent as its key alone. write sends an int key and then the name. read takes the key and
 * builds a new tag only for a key it has not seen; otherwise it returns the instance it already
 * built.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

/**
 * Parcelable wrapper for DsApiPostTag; read takes the fields back in the order write sends them.
 */
public class DsApiPostTag$$Parcelable implements Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiPostTag> {
  private DsApiPostTag dsApiPostTag$$0;

  public DsApiPostTag$$Parcelable(DsApiPostTag dsApiPostTag$$2) {
    dsApiPostTag$$0 = dsApiPostTag$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(dsApiPostTag$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(DsApiPostTag dsApiPostTag$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identity$$0) {
    // getKey gives -1 for a tag not yet written into this parcel. A repeat writes only its key, so
    // a tag used twice reads back as one object.
    int identity$$1 = identity$$0.getKey(dsApiPostTag$$1);
    if (identity$$1 != -1) {
      parcel$$1.writeInt(identity$$1);
    } else {
      // The new key comes before the name so that read can tell a first appearance from a repeat.
      parcel$$1.writeInt(identity$$0.put(dsApiPostTag$$1));
      parcel$$1.writeString(dsApiPostTag$$1.name);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiPostTag getParcel() {
    return dsApiPostTag$$0;
  }

  public static com.garlevio.dsapi.v1.type.DsApiPostTag read(android.os.Parcel parcel$$2, IdentityCollection identity$$3) {
    int i$$0 = parcel$$2.readInt();
    DsApiPostTag obj$$0;
    if (!identity$$3.containsKey(i$$0)) {
      // The new tag is stored under a reserved key before its field is read.
      int key$$2 = identity$$3.reserve();
      DsApiPostTag dsApiPostTag$$3 = new com.garlevio.dsapi.v1.type.DsApiPostTag();
      identity$$3.put(key$$2, dsApiPostTag$$3);
      dsApiPostTag$$3.name = parcel$$2.readString();
      obj$$0 = dsApiPostTag$$3;
      // Mapping the writer's key to the object makes later repeats of that key return this same
      // instance.
      identity$$3.put(i$$0, obj$$0);
    } else {
      if (identity$$3.isReserved(i$$0)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      obj$$0 = (DsApiPostTag)identity$$3.get(i$$0);
    }
    return obj$$0;
  }

  public static final Parcelable.Creator<DsApiPostTag$$Parcelable> CREATOR = new Parcelable.Creator<DsApiPostTag$$Parcelable>() {
    @Override
    public DsApiPostTag$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      // A fresh IdentityCollection per parcel means identities are matched only within one parcel.
      return new DsApiPostTag$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public DsApiPostTag$$Parcelable[] newArray(int size) {
      return new DsApiPostTag$$Parcelable[size];
    }
  };
}
