/*
 * Round-trips API types through throughBundle and checks that plain fields, nested category lists,
 * dates and maps come back intact. The user overview test also checks that a null map stays null
 * and an empty map stays empty. Each test builds an object, passes it through, and compares the
 * copy it gets back.
 */
package com.garlevio.dsapi.v1.type;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/** Objects handed to a screen go through Parcels.wrap into a Bundle, a Parcel, and back. */
@RunWith(RobolectricTestRunner.class)
public class ParcelsTest {

    /**
     * Wraps the value and writes its bundle into a Parcel, then reads a new Bundle from the start
     * of that Parcel. The value is therefore rebuilt from written data, not handed back as the
     * same object.
     */
    private static <T> T throughBundle(T value) {
        Bundle out = new Bundle();
        out.putParcelable("value", Parcels.wrap(value));
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(out);
        // Without rewinding, readBundle would start reading at the end of the data just written.
        parcel.setDataPosition(0);
        // The class loader is passed so the wrapped parcelable types can be found when the bundle
        // is read.
        Bundle in = parcel.readBundle(ParcelsTest.class.getClassLoader());
        parcel.recycle();
        return Parcels.unwrap(in.getParcelable("value"));
    }

    @Test
    public void categoryTreeComesBack() {
        DsApiCategory child = new DsApiCategory();
        child.id = 2;
        child.name = "Child";
        child.parentCategoryId = 1;
        DsApiCategory root = new DsApiCategory();
        root.id = 1;
        root.name = "Root";
        root.isSubscribed = true;
        root.childCategories = new ArrayList<>();
        root.childCategories.add(child);

        DsApiCategory back = throughBundle(root);

        // The copy must be a new object, so equal fields prove the data survived the Parcel.
        assertNotSame(root, back);
        assertEquals("Root", back.name);
        assertTrue(back.isSubscribed);
        assertEquals(1, back.childCategories.size());
        assertEquals("Child", back.childCategories.get(0).name);
        assertEquals(1, back.childCategories.get(0).parentCategoryId);
        // The child had no list of children, and that null must come back as null, not as an empty
        // list.
        assertNull(back.childCategories.get(0).childCategories);
    }

    @Test
    public void userOverviewKeepsNullAndEmptyMapsApart() {
        DsApiUserOverview withNone = new DsApiUserOverview();
        withNone.displayName = "Ann";
        withNone.createdDate = new Date(1000L);
        withNone.userId = 7;
        withNone.isActive = true;
        DsApiUserOverview back = throughBundle(withNone);
        // Null maps stay null, while the empty and one-entry maps below must keep their contents,
        // including the nested image's url and width.
        assertNull(back.profilePictureImages);
        assertEquals(new Date(1000L), back.createdDate);
        assertEquals(7, back.userId);
        assertTrue(back.isActive);

        DsApiUserOverview withEmpty = new DsApiUserOverview();
        withEmpty.profilePictureImages = new HashMap<>();
        assertTrue(throughBundle(withEmpty).profilePictureImages.isEmpty());

        DsApiUserOverview withImage = new DsApiUserOverview();
        withImage.profilePictureImages = new HashMap<>();
        DsApiImageInfo image = new DsApiImageInfo();
        image.url = "http://localhost/a.png";
        image.width = 48;
        withImage.profilePictureImages.put("small", image);
        DsApiImageInfo imageBack = throughBundle(withImage).profilePictureImages.get("small");
        assertEquals("http://localhost/a.png", imageBack.url);
        assertEquals(48, imageBack.width);
    }
}
