package com.garlevio.android.voicestorm.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

import java.util.Arrays;

/**
 * Reads some attributes of a style that a theme attribute names: new TypedAttributes(context,
 * android.R.attr.textAppearanceMedium, android.R.attr.textSize) reads the text size of the theme's
 * medium text appearance. array is null when the theme does not set the style.
 */
public class TypedAttributes {
    public final TypedArray array;
    private final int[] attrs;

    public TypedAttributes(Context context, int styleAttr, int... attrs) {
        // obtainStyledAttributes wants the attributes in ascending order; indexOf finds them again.
        this.attrs = attrs.clone();
        Arrays.sort(this.attrs);
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(styleAttr, value, true) && value.resourceId != 0) {
            array = context.obtainStyledAttributes(value.resourceId, this.attrs);
        } else {
            array = null;
        }
    }

    public boolean isAvailable() {
        return array != null;
    }

    public int indexOf(int attr) {
        return Arrays.binarySearch(attrs, attr);
    }

    public void recycle() {
        if (array != null) {
            array.recycle();
        }
    }
}
