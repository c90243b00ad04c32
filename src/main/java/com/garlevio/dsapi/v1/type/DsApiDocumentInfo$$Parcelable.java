/*
 * Lets a DsApiDocumentInfo travel in an Android Parcel through the Parceler library's wrapper
 * interface. write sends an identity key and then the four string fields; read takes the key and,
 * for a new key, builds the object and reads the fields in the same order, so both field sequences
 * must change together. The IdentityCollection passed through both methods maps keys to objects,
 * so an instance met twice in one write is sent once and comes back as one shared object.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

/**
 * Parcelable wrapper for DsApiDocumentInfo; read takes the fields back in the order write sends them.
 */
public class DsApiDocumentInfo$$Parcelable implements Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiDocumentInfo> {
  private DsApiDocumentInfo dsApiDocumentInfo$$0;

  public DsApiDocumentInfo$$Parcelable(DsApiDocumentInfo dsApiDocumentInfo$$2) {
    dsApiDocumentInfo$$0 = dsApiDocumentInfo$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(dsApiDocumentInfo$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(DsApiDocumentInfo dsApiDocumentInfo$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identity$$0) {
    // getKey gives -1 for an instance not yet written; an instance already written is sent as its
    // key alone.
    int identity$$1 = identity$$0.getKey(dsApiDocumentInfo$$1);
    if (identity$$1 != -1) {
      parcel$$1.writeInt(identity$$1);
    } else {
      // put registers the instance and returns its new key, which goes into the parcel ahead of
      // the fields.
      parcel$$1.writeInt(identity$$0.put(dsApiDocumentInfo$$1));
      parcel$$1.writeString(dsApiDocumentInfo$$1.extension);
      parcel$$1.writeString(dsApiDocumentInfo$$1.fileName);
      parcel$$1.writeString(dsApiDocumentInfo$$1.id);
      parcel$$1.writeString(dsApiDocumentInfo$$1.mimeType);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiDocumentInfo getParcel() {
    return dsApiDocumentInfo$$0;
  }

  public static com.garlevio.dsapi.v1.type.DsApiDocumentInfo read(android.os.Parcel parcel$$2, IdentityCollection identity$$3) {
    int i$$0 = parcel$$2.readInt();
    DsApiDocumentInfo obj$$0;
    if (!identity$$3.containsKey(i$$0)) {
      // The slot is reserved before the fields are read, so meeting this key again during the read
      // means the object is still being built.
      int key$$2 = identity$$3.reserve();
      DsApiDocumentInfo dsApiDocumentInfo$$3 = new com.garlevio.dsapi.v1.type.DsApiDocumentInfo();
      identity$$3.put(key$$2, dsApiDocumentInfo$$3);
      dsApiDocumentInfo$$3.extension = parcel$$2.readString();
      dsApiDocumentInfo$$3.fileName = parcel$$2.readString();
      dsApiDocumentInfo$$3.id = parcel$$2.readString();
      dsApiDocumentInfo$$3.mimeType = parcel$$2.readString();
      obj$$0 = dsApiDocumentInfo$$3;
      // Registered under the key read from the parcel, so later occurrences of that key resolve to
      // this same object.
      identity$$3.put(i$$0, obj$$0);
    } else {
      if (identity$$3.isReserved(i$$0)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      obj$$0 = (DsApiDocumentInfo)identity$$3.get(i$$0);
    }
    return obj$$0;
  }

  /**
   * Each parcel gets a fresh IdentityCollection, so shared instances are preserved only within one
   * parcel.
   */
  public static final Parcelable.Creator<DsApiDocumentInfo$$Parcelable> CREATOR = new Parcelable.Creator<DsApiDocumentInfo$$Parcelable>() {
    @Override
    public DsApiDocumentInfo$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      return new DsApiDocumentInfo$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public DsApiDocumentInfo$$Parcelable[] newArray(int size) {
      return new DsApiDocumentInfo$$Parcelable[size];
    }
  };
}
