/*
 * Moves a DsApiPostLink through an Android Parcel as a key int then its url and title strings,
 * read back in that order. Through the IdentityCollection passed in by DsApiPost$$Parcelable, a
 * link instance appearing more than once in one pass is written in full only the first time.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

/**
 * Parcelable wrapper for DsApiPostLink; read takes the fields back in the order write sends them.
 */
public class DsApiPostLink$$Parcelable implements Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiPostLink> {
  private DsApiPostLink dsApiPostLink$$0;

  public DsApiPostLink$$Parcelable(DsApiPostLink dsApiPostLink$$2) {
    dsApiPostLink$$0 = dsApiPostLink$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // Fresh key numbering for each top-level parcel.
    write(dsApiPostLink$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(DsApiPostLink dsApiPostLink$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identity$$0) {
    int identity$$1 = identity$$0.getKey(dsApiPostLink$$1);
    if (identity$$1 != -1) {
      parcel$$1.writeInt(identity$$1);
    } else {
      // Key, then url before title; read assigns the first string to url and the second to title,
      // so reordering one side swaps them.
      parcel$$1.writeInt(identity$$0.put(dsApiPostLink$$1));
      parcel$$1.writeString(dsApiPostLink$$1.url);
      parcel$$1.writeString(dsApiPostLink$$1.title);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiPostLink getParcel() {
    return dsApiPostLink$$0;
  }

  public static com.garlevio.dsapi.v1.type.DsApiPostLink read(android.os.Parcel parcel$$2, IdentityCollection identity$$3) {
    int i$$0 = parcel$$2.readInt();
    DsApiPostLink obj$$0;
    if (!identity$$3.containsKey(i$$0)) {
      // The link is registered before its strings are read, then recorded under the parcel's key.
      int key$$2 = identity$$3.reserve();
      DsApiPostLink dsApiPostLink$$3 = new com.garlevio.dsapi.v1.type.DsApiPostLink();
      identity$$3.put(key$$2, dsApiPostLink$$3);
      dsApiPostLink$$3.url = parcel$$2.readString();
      dsApiPostLink$$3.title = parcel$$2.readString();
      obj$$0 = dsApiPostLink$$3;
      identity$$3.put(i$$0, obj$$0);
    } else {
      if (identity$$3.isReserved(i$$0)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      // Returns the earlier link rather than a copy.
      obj$$0 = (DsApiPostLink)identity$$3.get(i$$0);
    }
    return obj$$0;
  }

  public static final Parcelable.Creator<DsApiPostLink$$Parcelable> CREATOR = new Parcelable.Creator<DsApiPostLink$$Parcelable>() {
    @Override
    public DsApiPostLink$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      // read's identity collection starts empty here, as write's does in writeToParcel.
      return new DsApiPostLink$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public DsApiPostLink$$Parcelable[] newArray(int size) {
      return new DsApiPostLink$$Parcelable[size];
    }
  };
}
