/*
 * Carries a DsApiTypeAheadResult through an Android Parcel. Each record is an identity key, then
 * for a new instance the id, name and email strings, an images map and the type string. Map values
 * go to DsApiImageInfo$$Parcelable.write and read with this pass's IdentityCollection. An image
 * object reached from several entries, or from elsewhere in the same pass, is therefore sent once
 * and rebuilt as one shared object. writeToParcel and CREATOR each begin the pass with an empty
 * collection.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;

/**
 * Parcelable wrapper for DsApiTypeAheadResult; read takes the fields back in the order write sends them.
 */
public class DsApiTypeAheadResult$$Parcelable implements Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiTypeAheadResult> {
  private DsApiTypeAheadResult dsApiTypeAheadResult$$0;

  public DsApiTypeAheadResult$$Parcelable(DsApiTypeAheadResult dsApiTypeAheadResult$$2) {
    dsApiTypeAheadResult$$0 = dsApiTypeAheadResult$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(dsApiTypeAheadResult$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(DsApiTypeAheadResult dsApiTypeAheadResult$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identity$$0) {
    // -1 means this result is new to the pass; otherwise only its earlier key is written.
    int identity$$1 = identity$$0.getKey(dsApiTypeAheadResult$$1);
    if (identity$$1 != -1) {
      parcel$$1.writeInt(identity$$1);
    } else {
      parcel$$1.writeInt(identity$$0.put(dsApiTypeAheadResult$$1));
      parcel$$1.writeString(dsApiTypeAheadResult$$1.id);
      parcel$$1.writeString(dsApiTypeAheadResult$$1.name);
      parcel$$1.writeString(dsApiTypeAheadResult$$1.email);
      if (dsApiTypeAheadResult$$1.images == null) {
        // -1 stands for a null map, while an empty map is written as 0 with no entries, so null
        // and empty stay distinct.
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(dsApiTypeAheadResult$$1.images.size());
        for (Map.Entry<String, DsApiImageInfo> entry$$1 : dsApiTypeAheadResult$$1.images.entrySet()) {
          parcel$$1.writeString(entry$$1.getKey());
          // Passing the shared collection, not a new one, is what lets repeated image objects be
          // sent as keys only.
          DsApiImageInfo$$Parcelable.write(entry$$1.getValue(), parcel$$1, flags$$0, identity$$0);
        }
      }
      // type comes after the whole map, so read must finish all map entries before reading it.
      parcel$$1.writeString(dsApiTypeAheadResult$$1.type);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiTypeAheadResult getParcel() {
    return dsApiTypeAheadResult$$0;
  }

  public static com.garlevio.dsapi.v1.type.DsApiTypeAheadResult read(android.os.Parcel parcel$$2, IdentityCollection identity$$3) {
    int i$$0 = parcel$$2.readInt();
    DsApiTypeAheadResult obj$$0;
    if (!identity$$3.containsKey(i$$0)) {
      // The object is filed under a reserved key before its fields, nested images included, are
      // read, so a loop back to it is caught below.
      int key$$2 = identity$$3.reserve();
      DsApiTypeAheadResult dsApiTypeAheadResult$$3 = new com.garlevio.dsapi.v1.type.DsApiTypeAheadResult();
      identity$$3.put(key$$2, dsApiTypeAheadResult$$3);
      dsApiTypeAheadResult$$3.id = parcel$$2.readString();
      dsApiTypeAheadResult$$3.name = parcel$$2.readString();
      dsApiTypeAheadResult$$3.email = parcel$$2.readString();
      int size$$1 = parcel$$2.readInt();
      HashMap<String, DsApiImageInfo> map$$1;
      if (size$$1 < 0) {
        map$$1 = null;
      } else {
        map$$1 = new HashMap<String, DsApiImageInfo>(MapsUtil.initialHashMapCapacity(size$$1));
        for (int index$$1 = 0; index$$1 < size$$1; index$$1++) {
          // Arguments evaluate left to right, so each key string is read before its image record,
          // matching write.
          map$$1.put(parcel$$2.readString(), DsApiImageInfo$$Parcelable.read(parcel$$2, identity$$3));
        }
      }
      dsApiTypeAheadResult$$3.images = map$$1;
      dsApiTypeAheadResult$$3.type = parcel$$2.readString();
      obj$$0 = dsApiTypeAheadResult$$3;
      // Later records that carry only this key resolve to this instance through this entry.
      identity$$3.put(i$$0, obj$$0);
    } else {
      if (identity$$3.isReserved(i$$0)) {
        // A reserved key marks an object still being filled, so the read stops instead of
        // returning it.
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      obj$$0 = (DsApiTypeAheadResult)identity$$3.get(i$$0);
    }
    return obj$$0;
  }

  public static final Parcelable.Creator<DsApiTypeAheadResult$$Parcelable> CREATOR = new Parcelable.Creator<DsApiTypeAheadResult$$Parcelable>() {
    @Override
    public DsApiTypeAheadResult$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      return new DsApiTypeAheadResult$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public DsApiTypeAheadResult$$Parcelable[] newArray(int size) {
      return new DsApiTypeAheadResult$$Parcelable[size];
    }
  };
}
