/*
 * Carries a DsApiPostShareDisclosure through an Android Parcel. The static write sends an identity
 * key and, for an instance new to the pass, provider and then shareDisclosureText as strings. The
 * static read rebuilds it in the same sequence. writeToParcel and CREATOR open the pass with an
 * empty IdentityCollection, and getParcel returns the wrapped instance.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

/**
 * Parcelable wrapper for DsApiPostShareDisclosure; read takes the fields back in the order write sends them.
 */
public class DsApiPostShareDisclosure$$Parcelable implements Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiPostShareDisclosure> {
  private DsApiPostShareDisclosure dsApiPostShareDisclosure$$0;

  public DsApiPostShareDisclosure$$Parcelable(DsApiPostShareDisclosure dsApiPostShareDisclosure$$2) {
    dsApiPostShareDisclosure$$0 = dsApiPostShareDisclosure$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(dsApiPostShareDisclosure$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(DsApiPostShareDisclosure dsApiPostShareDisclosure$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identity$$0) {
    // getKey yields -1 for an instance not yet in the collection; otherwise only the earlier key
    // is sent.
    int identity$$1 = identity$$0.getKey(dsApiPostShareDisclosure$$1);
    if (identity$$1 != -1) {
      parcel$$1.writeInt(identity$$1);
    } else {
      // The key goes first because read takes the leading int of each record as the key, before
      // any field.
      parcel$$1.writeInt(identity$$0.put(dsApiPostShareDisclosure$$1));
      parcel$$1.writeString(dsApiPostShareDisclosure$$1.provider);
      // writeString accepts null, and readString gives null back for it.
      parcel$$1.writeString(dsApiPostShareDisclosure$$1.shareDisclosureText);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiPostShareDisclosure getParcel() {
    return dsApiPostShareDisclosure$$0;
  }

  public static com.garlevio.dsapi.v1.type.DsApiPostShareDisclosure read(android.os.Parcel parcel$$2, IdentityCollection identity$$3) {
    int i$$0 = parcel$$2.readInt();
    DsApiPostShareDisclosure obj$$0;
    if (!identity$$3.containsKey(i$$0)) {
      // The new object is filed under a reserved key before its strings are read, so a loop back
      // to it is caught below.
      int key$$2 = identity$$3.reserve();
      DsApiPostShareDisclosure dsApiPostShareDisclosure$$3 = new com.garlevio.dsapi.v1.type.DsApiPostShareDisclosure();
      identity$$3.put(key$$2, dsApiPostShareDisclosure$$3);
      dsApiPostShareDisclosure$$3.provider = parcel$$2.readString();
      dsApiPostShareDisclosure$$3.shareDisclosureText = parcel$$2.readString();
      obj$$0 = dsApiPostShareDisclosure$$3;
      // Filing the object under the parcel key lets later key-only records resolve to this
      // instance.
      identity$$3.put(i$$0, obj$$0);
    } else {
      if (identity$$3.isReserved(i$$0)) {
        // A reserved key names an object still being filled, so deserialization stops with an
        // exception.
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      obj$$0 = (DsApiPostShareDisclosure)identity$$3.get(i$$0);
    }
    return obj$$0;
  }

  public static final Parcelable.Creator<DsApiPostShareDisclosure$$Parcelable> CREATOR = new Parcelable.Creator<DsApiPostShareDisclosure$$Parcelable>() {
    @Override
    public DsApiPostShareDisclosure$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      return new DsApiPostShareDisclosure$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public DsApiPostShareDisclosure$$Parcelable[] newArray(int size) {
      return new DsApiPostShareDisclosure$$Parcelable[size];
    }
  };
}
