/*
 * Wraps a DsApiUserOverview as an Android Parcelable. writeToParcel and the CREATOR start a fresh
 * IdentityCollection and hand off to the static write and read, where every record opens with an
 * int key so that a repeated instance is written once and read back as the same object. The field
 * order in write must match read exactly, and DsApiImageInfo values go through that type's own
 * write and read with the same collection.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.parceler.IdentityCollection;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;

public class DsApiUserOverview$$Parcelable
    implements Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiUserOverview> {
  private DsApiUserOverview dsApiUserOverview$$0;

  public DsApiUserOverview$$Parcelable(DsApiUserOverview dsApiUserOverview$$2) {
    dsApiUserOverview$$0 = dsApiUserOverview$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // Each top-level write gets a fresh IdentityCollection, and nested writes below reuse that same instance.
    write(dsApiUserOverview$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(DsApiUserOverview dsApiUserOverview$$1, Parcel parcel$$1,
                           int flags$$0, IdentityCollection identity$$0) {
    // getKey gives -1 for an instance not yet written in this pass; any other value means it was,
    // and only that key goes into the parcel as a back-reference.
    int identity$$1 = identity$$0.getKey(dsApiUserOverview$$1);
    if (identity$$1 != -1) {
      parcel$$1.writeInt(identity$$1);
    } else {
      // put assigns the key before any field is written, so the key comes ahead of the fields and
      // nested image records take their keys after it.
      parcel$$1.writeInt(identity$$0.put(dsApiUserOverview$$1));
      parcel$$1.writeSerializable(dsApiUserOverview$$1.createdDate);
      parcel$$1.writeString(dsApiUserOverview$$1.displayName);
      // A null map is marked by size -1, which read turns back into null; an empty map writes 0
      // and reads back as an empty HashMap. Two entries give 2, key, image record, key, image
      // record.
      if (dsApiUserOverview$$1.profilePictureImages == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(dsApiUserOverview$$1.profilePictureImages.size());
        Set<Map.Entry<String,com.garlevio.dsapi.v1.type.DsApiImageInfo>> entrySet$$0 = dsApiUserOverview$$1.profilePictureImages.entrySet();
        for (Map.Entry<java.lang.String,com.garlevio.dsapi.v1.type.DsApiImageInfo> entry$$0 : entrySet$$0) {
          parcel$$1.writeString(entry$$0.getKey());
          com.garlevio.dsapi.v1.type.DsApiImageInfo$$Parcelable.write(entry$$0.getValue(), parcel$$1, flags$$0, identity$$0);
        }
      }
      // Booleans travel as ints, 1 for true and 0 for false; read treats only 1 as true.
      parcel$$1.writeInt(dsApiUserOverview$$1.isActive ? 1 : 0);
      parcel$$1.writeLong(dsApiUserOverview$$1.userId);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiUserOverview getParcel() {
    return dsApiUserOverview$$0;
  }

  public static com.garlevio.dsapi.v1.type.DsApiUserOverview read(android.os.Parcel parcel$$2, IdentityCollection identity$$3) {
    int i$$0 = parcel$$2.readInt();
    DsApiUserOverview obj$$0;
    // An unseen key means a full record follows; a known key is a back-reference with no fields
    // after it.
    if (!identity$$3.containsKey(i$$0)) {
      // A key is reserved and the empty instance is registered before any field is read, so nested
      // image reads take keys in the same sequence that write gave them.
      int key$$2 = identity$$3.reserve();
      DsApiUserOverview dsApiUserOverview$$3 = new com.garlevio.dsapi.v1.type.DsApiUserOverview();
      identity$$3.put(key$$2, dsApiUserOverview$$3);
      dsApiUserOverview$$3.createdDate = ((Date)parcel$$2.readSerializable());
      dsApiUserOverview$$3.displayName = parcel$$2.readString();
      int int$$0 = parcel$$2.readInt();
      HashMap<java.lang.String,com.garlevio.dsapi.v1.type.DsApiImageInfo> map$$0;

      if (int$$0 < 0) {
        map$$0 = null;
      } else {
        map$$0 = new HashMap<java.lang.String,com.garlevio.dsapi.v1.type.DsApiImageInfo>(MapsUtil.initialHashMapCapacity(int$$0));
        for (int int$$1 = 0; int$$1 < int$$0; int$$1++) {
          map$$0.put(parcel$$2.readString(), com.garlevio.dsapi.v1.type.DsApiImageInfo$$Parcelable.read(parcel$$2, identity$$3));
        }
      }
      dsApiUserOverview$$3.profilePictureImages = map$$0;
      dsApiUserOverview$$3.isActive = parcel$$2.readInt() == 1;
      dsApiUserOverview$$3.userId = parcel$$2.readLong();
      obj$$0 = dsApiUserOverview$$3;
      identity$$3.put(i$$0, obj$$0);
    } else {
      // A key that is known but still only reserved points to an object whose record is still
      // being read, so deserialization stops with an exception.
      if (identity$$3.isReserved(i$$0)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      obj$$0 = (DsApiUserOverview)identity$$3.get(i$$0);
    }
    return obj$$0;
  }

  public static final Parcelable.Creator<DsApiUserOverview$$Parcelable> CREATOR = new Parcelable.Creator<DsApiUserOverview$$Parcelable>() {
    @Override
    public DsApiUserOverview$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      return new DsApiUserOverview$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public DsApiUserOverview$$Parcelable[] newArray(int size) {
      return new DsApiUserOverview$$Parcelable[size];
    }
  };
}
