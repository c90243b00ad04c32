/*
 * Moves a DsApiPostMedia through an Android Parcel. writeToParcel and CREATOR each start an empty
 * IdentityCollection and hand it to the static write and read. These send an instance key first
 * and then, only for an instance new to that pass, its twelve fields. The key table lets one
 * object reached twice be written once and rebuilt as one shared object. The cookies map travels
 * as a count followed by key and value strings.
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
 * Parcelable wrapper for DsApiPostMedia; read takes the fields back in the order write sends them.
 */
public class DsApiPostMedia$$Parcelable implements Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiPostMedia> {
  /**
   * The wrapped instance, returned unchanged by getParcel.
   */
  private DsApiPostMedia dsApiPostMedia$$0;

  public DsApiPostMedia$$Parcelable(DsApiPostMedia dsApiPostMedia$$2) {
    dsApiPostMedia$$0 = dsApiPostMedia$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(dsApiPostMedia$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(DsApiPostMedia dsApiPostMedia$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identity$$0) {
    // A key other than -1 means this instance was already written in this pass, so only its key
    // goes out and read hands back the object it built earlier.
    int identity$$1 = identity$$0.getKey(dsApiPostMedia$$1);
    if (identity$$1 != -1) {
      parcel$$1.writeInt(identity$$1);
    } else {
      // put records the instance and returns its new key. The key must come before the fields
      // because read takes the first int of each record as the key.
      parcel$$1.writeInt(identity$$0.put(dsApiPostMedia$$1));
      parcel$$1.writeString(dsApiPostMedia$$1.name);
      parcel$$1.writeString(dsApiPostMedia$$1.provider);
      parcel$$1.writeString(dsApiPostMedia$$1.origin);
      parcel$$1.writeString(dsApiPostMedia$$1.role);
      parcel$$1.writeString(dsApiPostMedia$$1.url);
      parcel$$1.writeString(dsApiPostMedia$$1.mimeType);
      parcel$$1.writeString(dsApiPostMedia$$1.html);
      parcel$$1.writeInt(dsApiPostMedia$$1.width);
      parcel$$1.writeInt(dsApiPostMedia$$1.height);
      parcel$$1.writeInt(dsApiPostMedia$$1.duration);
      // The boolean travels as 1 or 0, and read treats any value other than 1 as false.
      parcel$$1.writeInt(dsApiPostMedia$$1.hasVideoUrl ? 1 : 0);
      if (dsApiPostMedia$$1.cookies == null) {
        // A count of -1 marks a null map, so read can tell null apart from an empty map, which is
        // written as 0 with no entries.
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(dsApiPostMedia$$1.cookies.size());
        for (Map.Entry<String, String> entry$$1 : dsApiPostMedia$$1.cookies.entrySet()) {
          parcel$$1.writeString(entry$$1.getKey());
          parcel$$1.writeString(entry$$1.getValue());
        }
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiPostMedia getParcel() {
    return dsApiPostMedia$$0;
  }

  public static com.garlevio.dsapi.v1.type.DsApiPostMedia read(android.os.Parcel parcel$$2, IdentityCollection identity$$3) {
    int i$$0 = parcel$$2.readInt();
    DsApiPostMedia obj$$0;
    if (!identity$$3.containsKey(i$$0)) {
      // The new instance is stored under a reserved key before its fields are read, so a loop back
      // to it during construction can be detected below.
      int key$$2 = identity$$3.reserve();
      DsApiPostMedia dsApiPostMedia$$3 = new com.garlevio.dsapi.v1.type.DsApiPostMedia();
      identity$$3.put(key$$2, dsApiPostMedia$$3);
      dsApiPostMedia$$3.name = parcel$$2.readString();
      dsApiPostMedia$$3.provider = parcel$$2.readString();
      dsApiPostMedia$$3.origin = parcel$$2.readString();
      dsApiPostMedia$$3.role = parcel$$2.readString();
      dsApiPostMedia$$3.url = parcel$$2.readString();
      dsApiPostMedia$$3.mimeType = parcel$$2.readString();
      dsApiPostMedia$$3.html = parcel$$2.readString();
      dsApiPostMedia$$3.width = parcel$$2.readInt();
      dsApiPostMedia$$3.height = parcel$$2.readInt();
      dsApiPostMedia$$3.duration = parcel$$2.readInt();
      dsApiPostMedia$$3.hasVideoUrl = parcel$$2.readInt() == 1;
      int size$$1 = parcel$$2.readInt();
      HashMap<String, String> map$$1;
      if (size$$1 < 0) {
        map$$1 = null;
      } else {
        map$$1 = new HashMap<String, String>(MapsUtil.initialHashMapCapacity(size$$1));
        for (int index$$1 = 0; index$$1 < size$$1; index$$1++) {
          // Java evaluates the two arguments left to right, so the key string is read before its
          // value, matching the write order; for {a=1} the parcel holds 1, a, 1.
          map$$1.put(parcel$$2.readString(), parcel$$2.readString());
        }
      }
      dsApiPostMedia$$3.cookies = map$$1;
      obj$$0 = dsApiPostMedia$$3;
      // This also files the object under the key read from the parcel, so a later record carrying
      // only that key resolves to this same instance.
      identity$$3.put(i$$0, obj$$0);
    } else {
      // A key still marked reserved belongs to an object whose fields are being read, so returning
      // it would hand out a half-built instance.
      if (identity$$3.isReserved(i$$0)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      obj$$0 = (DsApiPostMedia)identity$$3.get(i$$0);
    }
    return obj$$0;
  }

  public static final Parcelable.Creator<DsApiPostMedia$$Parcelable> CREATOR = new Parcelable.Creator<DsApiPostMedia$$Parcelable>() {
    @Override
    public DsApiPostMedia$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      return new DsApiPostMedia$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public DsApiPostMedia$$Parcelable[] newArray(int size) {
      return new DsApiPostMedia$$Parcelable[size];
    }
  };
}
