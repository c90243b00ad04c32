/*
 * Carries a DsApiPostShareCommentRules through an Android Parcel. Each record is an identity key
 * followed, the first time an instance is seen, by provider and shareMaxCharacterLimit.
 * writeToParcel and CREATOR each start an empty IdentityCollection. The static write and read are
 * public and take the collection as a parameter, so one collection can span a larger object graph.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

/**
 * Parcelable wrapper for DsApiPostShareCommentRules; read takes the fields back in the order write sends them.
 */
public class DsApiPostShareCommentRules$$Parcelable implements Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiPostShareCommentRules> {
  private DsApiPostShareCommentRules dsApiPostShareCommentRules$$0;

  public DsApiPostShareCommentRules$$Parcelable(DsApiPostShareCommentRules dsApiPostShareCommentRules$$2) {
    dsApiPostShareCommentRules$$0 = dsApiPostShareCommentRules$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(dsApiPostShareCommentRules$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(DsApiPostShareCommentRules dsApiPostShareCommentRules$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identity$$0) {
    // -1 means the instance has not yet been written in this pass. Any other key is written alone,
    // and read resolves it to the earlier object.
    int identity$$1 = identity$$0.getKey(dsApiPostShareCommentRules$$1);
    if (identity$$1 != -1) {
      parcel$$1.writeInt(identity$$1);
    } else {
      parcel$$1.writeInt(identity$$0.put(dsApiPostShareCommentRules$$1));
      parcel$$1.writeString(dsApiPostShareCommentRules$$1.provider);
      // read must take provider and then the int in this same order, or each field receives the
      // other's data.
      parcel$$1.writeInt(dsApiPostShareCommentRules$$1.shareMaxCharacterLimit);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiPostShareCommentRules getParcel() {
    return dsApiPostShareCommentRules$$0;
  }

  public static com.garlevio.dsapi.v1.type.DsApiPostShareCommentRules read(android.os.Parcel parcel$$2, IdentityCollection identity$$3) {
    int i$$0 = parcel$$2.readInt();
    DsApiPostShareCommentRules obj$$0;
    if (!identity$$3.containsKey(i$$0)) {
      // Reserving a key and storing the new object before reading its fields lets the reserved
      // check below catch a reference back to an object still under construction.
      int key$$2 = identity$$3.reserve();
      DsApiPostShareCommentRules dsApiPostShareCommentRules$$3 = new com.garlevio.dsapi.v1.type.DsApiPostShareCommentRules();
      identity$$3.put(key$$2, dsApiPostShareCommentRules$$3);
      dsApiPostShareCommentRules$$3.provider = parcel$$2.readString();
      dsApiPostShareCommentRules$$3.shareMaxCharacterLimit = parcel$$2.readInt();
      obj$$0 = dsApiPostShareCommentRules$$3;
      identity$$3.put(i$$0, obj$$0);
    } else {
      // Reserved means the object is mid-build, so it is refused rather than returned half filled.
      if (identity$$3.isReserved(i$$0)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      obj$$0 = (DsApiPostShareCommentRules)identity$$3.get(i$$0);
    }
    return obj$$0;
  }

  public static final Parcelable.Creator<DsApiPostShareCommentRules$$Parcelable> CREATOR = new Parcelable.Creator<DsApiPostShareCommentRules$$Parcelable>() {
    @Override
    public DsApiPostShareCommentRules$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      // Each top-level read starts with an empty collection, as each top-level write does, so keys
      // resolve only against objects from this one record.
      return new DsApiPostShareCommentRules$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public DsApiPostShareCommentRules$$Parcelable[] newArray(int size) {
      return new DsApiPostShareCommentRules$$Parcelable[size];
    }
  };
}
