/*
 * Writes a DsApiDivision to an Android Parcel and reads it back through Parceler's
 * IdentityCollection. The first write of an instance emits a new id and its four fields, while a
 * repeat of the same object emits only that id. read must consume the fields in write's exact
 * order: hidden flag, parent id, name, division id. CREATOR and writeToParcel start a fresh
 * IdentityCollection per call.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiDivision$$Parcelable implements Parcelable, ParcelWrapper<DsApiDivision> {

    private DsApiDivision dsApiDivision$$2;

    public static final Creator<DsApiDivision$$Parcelable> CREATOR = new Creator<DsApiDivision$$Parcelable>() {


        public DsApiDivision$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new DsApiDivision$$Parcelable(read(parcel, new IdentityCollection()));
        }


        public DsApiDivision$$Parcelable[] newArray(int size) {
            return new DsApiDivision$$Parcelable[size];
        }

    };

    public DsApiDivision$$Parcelable(DsApiDivision division) {
        dsApiDivision$$2 = division;
    }


    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(dsApiDivision$$2, parcel, flags, new IdentityCollection());
    }

    public static void write(DsApiDivision division, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
        // -1 means this object has not been written with this map; otherwise its id alone lets
        // read return the same instance.
        int existingId = identityMap.getKey(division);
        if (existingId != -1) {
            parcel.writeInt(existingId);
        } else {
            parcel.writeInt(identityMap.put(division));
            // memberHidden travels as an int 1 or 0, and read treats only 1 as true.
            parcel.writeInt(division.memberHidden ? 1 : 0);
            parcel.writeLong(division.parentDivisionId);
            parcel.writeString(division.name);
            parcel.writeLong(division.divisionId);
        }
    }


    public int describeContents() {
        return 0;
    }


    public DsApiDivision getParcel() {
        return dsApiDivision$$2;
    }

    public static DsApiDivision read(android.os.Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        DsApiDivision division;
        if (identityMap.containsKey(identity)) {
            // A still-reserved id means an unfinished instance was referenced, so reading stops
            // with ParcelerRuntimeException.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            division = (DsApiDivision) identityMap.get(identity);
        } else {
            // For a new id, a slot is reserved for the empty object and its fields are filled, and
            // only at the end is the parcel's id mapped to it.
            int reservedId = identityMap.reserve();
            division = new DsApiDivision();
            identityMap.put(reservedId, division);
            division.memberHidden = parcel.readInt() == 1;
            division.parentDivisionId = parcel.readLong();
            division.name = parcel.readString();
            division.divisionId = parcel.readLong();
            identityMap.put(identity, division);
        }
        return division;
    }

}
