/*
 * Wraps a DsApiUserScheduleSettings as an Android Parcelable, writing each of its two string lists
 * as a count followed by that many strings. writeToParcel and the CREATOR start a fresh
 * IdentityCollection and delegate to the static write and read, where each record opens with an
 * int key, so a repeated instance is written once and restored as the same object.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class DsApiUserScheduleSettings$$Parcelable
    implements Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiUserScheduleSettings> {
  private DsApiUserScheduleSettings dsApiUserScheduleSettings$$0;

  public DsApiUserScheduleSettings$$Parcelable(DsApiUserScheduleSettings dsApiUserScheduleSettings$$2) {
    dsApiUserScheduleSettings$$0 = dsApiUserScheduleSettings$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // Each top-level write gets a fresh IdentityCollection, and nested writes reuse it.
    write(dsApiUserScheduleSettings$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(DsApiUserScheduleSettings dsApiUserScheduleSettings$$1, Parcel parcel$$1,
                           int flags$$0, IdentityCollection identity$$0) {
    // -1 from getKey means this instance is new in this pass; otherwise only its key is written.
    int identity$$1 = identity$$0.getKey(dsApiUserScheduleSettings$$1);
    if (identity$$1 != -1) {
      parcel$$1.writeInt(identity$$1);
    } else {
      parcel$$1.writeInt(identity$$0.put(dsApiUserScheduleSettings$$1));
      // times goes first, then days, which is the reverse of the field declarations, and read
      // follows the same order. A null list writes -1 and comes back null, an empty list writes 0
      // and comes back as an empty ArrayList, and ["9:00","17:00"] writes 2, "9:00", "17:00".
      if (dsApiUserScheduleSettings$$1.times == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(dsApiUserScheduleSettings$$1.times.size());
        // Elements are written with writeString, so a null element is carried through and read
        // back as null.
        for (java.lang.String string$$0 : ((ArrayList<java.lang.String>)(dsApiUserScheduleSettings$$1.times))) {
          parcel$$1.writeString(string$$0);
        }
      }
      if (dsApiUserScheduleSettings$$1.days == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(dsApiUserScheduleSettings$$1.days.size());
        for (java.lang.String string$$1 : ((ArrayList<java.lang.String>)(dsApiUserScheduleSettings$$1.days))) {
          parcel$$1.writeString(string$$1);
        }
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiUserScheduleSettings getParcel() {
    return dsApiUserScheduleSettings$$0;
  }

  public static com.garlevio.dsapi.v1.type.DsApiUserScheduleSettings read(android.os.Parcel parcel$$2, IdentityCollection identity$$3) {
    int i$$0 = parcel$$2.readInt();
    DsApiUserScheduleSettings obj$$0;
    // An unseen key means a full record follows; a seen key is a back-reference with no data after
    // it.
    if (!identity$$3.containsKey(i$$0)) {
      // Reserving the key and registering the empty object first keeps the key numbering aligned
      // with write.
      int key$$2 = identity$$3.reserve();
      DsApiUserScheduleSettings dsApiUserScheduleSettings$$3 = new com.garlevio.dsapi.v1.type.DsApiUserScheduleSettings();
      identity$$3.put(key$$2, dsApiUserScheduleSettings$$3);
      int int$$0 = parcel$$2.readInt();
      ArrayList<java.lang.String> list$$0;

      // Any negative count, not only -1, reads as a null list.
      if (int$$0 < 0) {
        list$$0 = null;
      } else {
        // The list is presized to the count read from the parcel.
        list$$0 = new ArrayList<java.lang.String>(int$$0);
        for (int int$$1 = 0; int$$1 < int$$0; int$$1++) {
          java.lang.String string$$2 = parcel$$2.readString();
          list$$0.add(string$$2);
        }
      }
      dsApiUserScheduleSettings$$3.times = list$$0;
      int int$$2 = parcel$$2.readInt();
      ArrayList<java.lang.String> list$$1;

      if (int$$2 < 0) {
        list$$1 = null;
      } else {
        list$$1 = new ArrayList<java.lang.String>(int$$2);
        for (int int$$3 = 0; int$$3 < int$$2; int$$3++) {
          java.lang.String string$$3 = parcel$$2.readString();
          list$$1.add(string$$3);
        }
      }
      dsApiUserScheduleSettings$$3.days = list$$1;
      obj$$0 = dsApiUserScheduleSettings$$3;
      identity$$3.put(i$$0, obj$$0);
    } else {
      // A known key still marked reserved belongs to an unfinished record, so read throws instead
      // of returning it.
      if (identity$$3.isReserved(i$$0)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      obj$$0 = (DsApiUserScheduleSettings)identity$$3.get(i$$0);
    }
    return obj$$0;
  }

  public static final Parcelable.Creator<DsApiUserScheduleSettings$$Parcelable> CREATOR = new Parcelable.Creator<DsApiUserScheduleSettings$$Parcelable>() {
    @Override
    public DsApiUserScheduleSettings$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      return new DsApiUserScheduleSettings$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public DsApiUserScheduleSettings$$Parcelable[] newArray(int size) {
      return new DsApiUserScheduleSettings$$Parcelable[size];
    }
  };
}
