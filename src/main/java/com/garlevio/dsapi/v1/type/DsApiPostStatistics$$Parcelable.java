/*
 * Carries a DsApiPostStatistics through an Android Parcel as an identity key followed, for an
 * instance new to the pass, by seven long counters. The static write sends a known key alone. The
 * static read reserves a slot, fills a new object and files it under the parcel key. writeToParcel
 * and CREATOR each begin with an empty IdentityCollection.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

/**
 * Parcelable wrapper for DsApiPostStatistics; read takes the fields back in the order write sends them.
 */
public class DsApiPostStatistics$$Parcelable implements Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiPostStatistics> {
  private DsApiPostStatistics dsApiPostStatistics$$0;

  public DsApiPostStatistics$$Parcelable(DsApiPostStatistics dsApiPostStatistics$$2) {
    dsApiPostStatistics$$0 = dsApiPostStatistics$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(dsApiPostStatistics$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(DsApiPostStatistics dsApiPostStatistics$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identity$$0) {
    int identity$$1 = identity$$0.getKey(dsApiPostStatistics$$1);
    // A key other than -1 means the same instance was already sent, so its counters are not
    // repeated.
    if (identity$$1 != -1) {
      parcel$$1.writeInt(identity$$1);
    } else {
      parcel$$1.writeInt(identity$$0.put(dsApiPostStatistics$$1));
      // Each counter uses writeLong, so the full 64-bit range survives. read must use readLong in
      // this same order, because a readInt would shift every later counter.
      parcel$$1.writeLong(dsApiPostStatistics$$1.clickCount);
      parcel$$1.writeLong(dsApiPostStatistics$$1.impressionCount);
      parcel$$1.writeLong(dsApiPostStatistics$$1.reactionCount);
      parcel$$1.writeLong(dsApiPostStatistics$$1.shareCount);
      parcel$$1.writeLong(dsApiPostStatistics$$1.viewedCount);
      parcel$$1.writeLong(dsApiPostStatistics$$1.commentCount);
      parcel$$1.writeLong(dsApiPostStatistics$$1.likeCount);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiPostStatistics getParcel() {
    return dsApiPostStatistics$$0;
  }

  public static com.garlevio.dsapi.v1.type.DsApiPostStatistics read(android.os.Parcel parcel$$2, IdentityCollection identity$$3) {
    int i$$0 = parcel$$2.readInt();
    DsApiPostStatistics obj$$0;
    if (!identity$$3.containsKey(i$$0)) {
      // Storing the empty object under a reserved key first makes a reference back to it
      // detectable while its fields are read.
      int key$$2 = identity$$3.reserve();
      DsApiPostStatistics dsApiPostStatistics$$3 = new com.garlevio.dsapi.v1.type.DsApiPostStatistics();
      identity$$3.put(key$$2, dsApiPostStatistics$$3);
      dsApiPostStatistics$$3.clickCount = parcel$$2.readLong();
      dsApiPostStatistics$$3.impressionCount = parcel$$2.readLong();
      dsApiPostStatistics$$3.reactionCount = parcel$$2.readLong();
      dsApiPostStatistics$$3.shareCount = parcel$$2.readLong();
      dsApiPostStatistics$$3.viewedCount = parcel$$2.readLong();
      dsApiPostStatistics$$3.commentCount = parcel$$2.readLong();
      dsApiPostStatistics$$3.likeCount = parcel$$2.readLong();
      obj$$0 = dsApiPostStatistics$$3;
      identity$$3.put(i$$0, obj$$0);
    } else {
      // A key is reserved only while its object is being built, so reaching one here means a loop,
      // and the read stops.
      if (identity$$3.isReserved(i$$0)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      obj$$0 = (DsApiPostStatistics)identity$$3.get(i$$0);
    }
    return obj$$0;
  }

  public static final Parcelable.Creator<DsApiPostStatistics$$Parcelable> CREATOR = new Parcelable.Creator<DsApiPostStatistics$$Parcelable>() {
    @Override
    public DsApiPostStatistics$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      // createFromParcel rebuilds the counters against an empty collection and wraps the result.
      return new DsApiPostStatistics$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public DsApiPostStatistics$$Parcelable[] newArray(int size) {
      return new DsApiPostStatistics$$Parcelable[size];
    }
  };
}
