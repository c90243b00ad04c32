/*
 * Flattens a DsApiCategory tree into an Android Parcel and rebuilds it, using Parceler's
 * IdentityCollection so an object seen twice in one call is written in full once and afterwards
 * only as its id. read must consume values in exactly the order write emits them, and both recurse
 * through childCategories before the last four fields. CREATOR and writeToParcel each start a
 * fresh IdentityCollection, so id sharing spans only one call.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiCategory$$Parcelable implements Parcelable, ParcelWrapper<DsApiCategory> {

    private DsApiCategory dsApiCategory$$0;

    public static final Creator<DsApiCategory$$Parcelable> CREATOR = new Creator<DsApiCategory$$Parcelable>() {


        public DsApiCategory$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new DsApiCategory$$Parcelable(read(parcel, new IdentityCollection()));
        }


        public DsApiCategory$$Parcelable[] newArray(int size) {
            return new DsApiCategory$$Parcelable[size];
        }

    };

    public DsApiCategory$$Parcelable(DsApiCategory category) {
        dsApiCategory$$0 = category;
    }


    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(dsApiCategory$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(DsApiCategory category, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for an object not yet written with this map; otherwise only its id is
        // written, and read returns the same instance for it.
        int existingId = identityMap.getKey(category);
        if (existingId != -1) {
            parcel.writeInt(existingId);
        } else {
            // put assigns the new id, which is written ahead of the fields; booleans go out as 1
            // or 0.
            parcel.writeInt(identityMap.put(category));
            parcel.writeInt(category.isSubscribed ? 1 : 0);
            parcel.writeInt(category.isPinned ? 1 : 0);
            parcel.writeString(category.name);
            parcel.writeInt(category.displayOrder);
            parcel.writeString(category.description);
            parcel.writeLong(category.parentCategoryId);
            // -1 marks a null list
            if (category.childCategories == null) {
                parcel.writeInt(-1);
            } else {
                // With two children this writes 2, then each child's full record or bare id, all
                // before the parent's id and flags.
                parcel.writeInt(category.childCategories.size());

                for (DsApiCategory childCategory : category.childCategories) {
                    write(childCategory, parcel, flags, identityMap);
                }

            }
            parcel.writeLong(category.id);
            parcel.writeInt(category.isUserSelectable ? 1 : 0);
            parcel.writeInt(category.isForced ? 1 : 0);
            parcel.writeInt(category.isHidden ? 1 : 0);
        }
    }


    public int describeContents() {
        return 0;
    }


    public DsApiCategory getParcel() {
        return dsApiCategory$$0;
    }

    public static DsApiCategory read(android.os.Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        DsApiCategory category;
        if (identityMap.containsKey(identity)) {
            // A reserved id names an instance still being filled, so reading stops with
            // ParcelerRuntimeException.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            category = (DsApiCategory) identityMap.get(identity);
        } else {
            // The empty instance is stored under a reserved slot before its fields and children
            // are read in write's order.
            int reservedId = identityMap.reserve();
            category = new DsApiCategory();
            identityMap.put(reservedId, category);
            category.isSubscribed = parcel.readInt() == 1;
            category.isPinned = parcel.readInt() == 1;
            category.name = parcel.readString();
            category.displayOrder = parcel.readInt();
            category.description = parcel.readString();
            category.parentCategoryId = parcel.readLong();
            int size = parcel.readInt();
            ArrayList<DsApiCategory> list;
            // -1 restores a null list, while 0 restores an empty list.
            if (size < 0) {
                list = null;
            } else {
                list = new ArrayList<DsApiCategory>(size);
                for (int index = 0; index < size; index++) {
                    list.add(read(parcel, identityMap));
                }
            }
            category.childCategories = list;
            category.id = parcel.readLong();
            category.isUserSelectable = parcel.readInt() == 1;
            category.isForced = parcel.readInt() == 1;
            category.isHidden = parcel.readInt() == 1;
            // Maps the parcel's id to the finished instance, so later back-references take the
            // containsKey branch.
            identityMap.put(identity, category);
        }
        return category;
    }

}
