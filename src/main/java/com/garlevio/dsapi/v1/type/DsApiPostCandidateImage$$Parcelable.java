/*
 * Sends a DsApiPostCandidateImage through an Android Parcel as a key int, url and mimeType
 * strings, then width and height ints, and rebuilds it in that order. DsApiPost$$Parcelable calls
 * write and read once per element of a post's candidateImages list, passing its IdentityCollection
 * so a repeated image instance travels as a key only.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

/**
 * Parcelable wrapper for DsApiPostCandidateImage; read takes the fields back in the order write sends them.
 */
public class DsApiPostCandidateImage$$Parcelable implements Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiPostCandidateImage> {
  /**
   * Wrapped instance; written when writeToParcel runs and returned by getParcel.
   */
  private DsApiPostCandidateImage dsApiPostCandidateImage$$0;

  public DsApiPostCandidateImage$$Parcelable(DsApiPostCandidateImage dsApiPostCandidateImage$$2) {
    dsApiPostCandidateImage$$0 = dsApiPostCandidateImage$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(dsApiPostCandidateImage$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(DsApiPostCandidateImage dsApiPostCandidateImage$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identity$$0) {
    int identity$$1 = identity$$0.getKey(dsApiPostCandidateImage$$1);
    if (identity$$1 != -1) {
      parcel$$1.writeInt(identity$$1);
    } else {
      // put assigns the key sent ahead of the fields; read stores the rebuilt image under that
      // same key.
      parcel$$1.writeInt(identity$$0.put(dsApiPostCandidateImage$$1));
      parcel$$1.writeString(dsApiPostCandidateImage$$1.url);
      parcel$$1.writeString(dsApiPostCandidateImage$$1.mimeType);
      // Width before height; swapping either side alone would transpose the dimensions on read,
      // e.g. 640 by 480 reading back as 480 by 640.
      parcel$$1.writeInt(dsApiPostCandidateImage$$1.width);
      parcel$$1.writeInt(dsApiPostCandidateImage$$1.height);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiPostCandidateImage getParcel() {
    return dsApiPostCandidateImage$$0;
  }

  public static com.garlevio.dsapi.v1.type.DsApiPostCandidateImage read(android.os.Parcel parcel$$2, IdentityCollection identity$$3) {
    // Key first: unknown means url, mimeType, width and height follow; known means the earlier
    // instance is reused.
    int i$$0 = parcel$$2.readInt();
    DsApiPostCandidateImage obj$$0;
    if (!identity$$3.containsKey(i$$0)) {
      int key$$2 = identity$$3.reserve();
      DsApiPostCandidateImage dsApiPostCandidateImage$$3 = new com.garlevio.dsapi.v1.type.DsApiPostCandidateImage();
      identity$$3.put(key$$2, dsApiPostCandidateImage$$3);
      dsApiPostCandidateImage$$3.url = parcel$$2.readString();
      dsApiPostCandidateImage$$3.mimeType = parcel$$2.readString();
      dsApiPostCandidateImage$$3.width = parcel$$2.readInt();
      dsApiPostCandidateImage$$3.height = parcel$$2.readInt();
      obj$$0 = dsApiPostCandidateImage$$3;
      identity$$3.put(i$$0, obj$$0);
    } else {
      if (identity$$3.isReserved(i$$0)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      // Same instance as earlier in this pass, so an image listed twice stays one object.
      obj$$0 = (DsApiPostCandidateImage)identity$$3.get(i$$0);
    }
    return obj$$0;
  }

  public static final Parcelable.Creator<DsApiPostCandidateImage$$Parcelable> CREATOR = new Parcelable.Creator<DsApiPostCandidateImage$$Parcelable>() {
    @Override
    public DsApiPostCandidateImage$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      return new DsApiPostCandidateImage$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public DsApiPostCandidateImage$$Parcelable[] newArray(int size) {
      // Slots start null.
      return new DsApiPostCandidateImage$$Parcelable[size];
    }
  };
}
