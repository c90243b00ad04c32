/*
 * Carries a DsApiImageInfo through an Android Parcel via Parceler's wrapper interface: the
 * constructor wraps an instance, writeToParcel flattens it, and CREATOR rebuilds it on the
 * receiving side. Each instance goes out as an identity key followed, the first time only, by url,
 * mimeType, width and height, and read expects exactly that sequence, so adding a field means
 * editing write and read alike.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

/**
 * Parcelable wrapper for DsApiImageInfo; read takes the fields back in the order write sends them.
 */
public class DsApiImageInfo$$Parcelable implements Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiImageInfo> {
  private DsApiImageInfo dsApiImageInfo$$0;

  public DsApiImageInfo$$Parcelable(DsApiImageInfo dsApiImageInfo$$2) {
    dsApiImageInfo$$0 = dsApiImageInfo$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(dsApiImageInfo$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(DsApiImageInfo dsApiImageInfo$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identity$$0) {
    // A result other than -1 means this instance is already in the parcel, and only its key is
    // written again.
    int identity$$1 = identity$$0.getKey(dsApiImageInfo$$1);
    if (identity$$1 != -1) {
      parcel$$1.writeInt(identity$$1);
    } else {
      parcel$$1.writeInt(identity$$0.put(dsApiImageInfo$$1));
      parcel$$1.writeString(dsApiImageInfo$$1.url);
      parcel$$1.writeString(dsApiImageInfo$$1.mimeType);
      // Width and height are plain ints, so an unset dimension is sent and restored as 0.
      parcel$$1.writeInt(dsApiImageInfo$$1.width);
      parcel$$1.writeInt(dsApiImageInfo$$1.height);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiImageInfo getParcel() {
    return dsApiImageInfo$$0;
  }

  public static com.garlevio.dsapi.v1.type.DsApiImageInfo read(android.os.Parcel parcel$$2, IdentityCollection identity$$3) {
    int i$$0 = parcel$$2.readInt();
    DsApiImageInfo obj$$0;
    if (!identity$$3.containsKey(i$$0)) {
      // Reserving first marks the key as under construction while the fields are read.
      int key$$2 = identity$$3.reserve();
      DsApiImageInfo dsApiImageInfo$$3 = new com.garlevio.dsapi.v1.type.DsApiImageInfo();
      identity$$3.put(key$$2, dsApiImageInfo$$3);
      dsApiImageInfo$$3.url = parcel$$2.readString();
      dsApiImageInfo$$3.mimeType = parcel$$2.readString();
      dsApiImageInfo$$3.width = parcel$$2.readInt();
      dsApiImageInfo$$3.height = parcel$$2.readInt();
      obj$$0 = dsApiImageInfo$$3;
      // Stored under the parcel's key so that a repeated reference later in the same read returns
      // this instance.
      identity$$3.put(i$$0, obj$$0);
    } else {
      // A reserved key here is a reference back to an object still being built; the read stops
      // rather than return a half-filled instance.
      if (identity$$3.isReserved(i$$0)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      obj$$0 = (DsApiImageInfo)identity$$3.get(i$$0);
    }
    return obj$$0;
  }

  public static final Parcelable.Creator<DsApiImageInfo$$Parcelable> CREATOR = new Parcelable.Creator<DsApiImageInfo$$Parcelable>() {
    @Override
    public DsApiImageInfo$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      // Starts a fresh IdentityCollection, so keys from one parcel never resolve against another.
      return new DsApiImageInfo$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public DsApiImageInfo$$Parcelable[] newArray(int size) {
      return new DsApiImageInfo$$Parcelable[size];
    }
  };
}
