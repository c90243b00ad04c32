/*
 * Wraps one Bundle and fills it through chained calls. The static factories create a builder:
 * create, of and withStrings from string pairs, and from from a copied Bundle. Each put, remove or
 * putAll call changes that Bundle and returns the same builder. build hands back the builder's own
 * Bundle rather than a copy.
 */
package com.garlevio.android.voicestorm;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Bundle in one expression. create/of take key, value pairs of strings; put stores any
 * value under the Bundle type that fits it.
 */
public class BundleBuilder {
    private final Bundle bundle;

    /**
     * Starts from an empty Bundle.
     */
    public BundleBuilder() {
        this(new Bundle());
    }

    private BundleBuilder(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * keysAndValues alternate: key, value, key, value.
     */
    public static BundleBuilder create(String... keysAndValues) {
        BundleBuilder builder = new BundleBuilder();
        // The loop advances by pairs and stops when no value is left, so an odd trailing key is
        // dropped: ("a","1","b") stores only a="1". An empty array gives an empty Bundle. A later
        // pair with the same key overwrites an earlier one.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            builder.bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return builder;
    }

    public static BundleBuilder of(String... keysAndValues) {
        return create(keysAndValues);
    }

    public static BundleBuilder withStrings(String[] keysAndValues) {
        return create(keysAndValues);
    }

    /**
     * Starts from a copy of the bundle; null starts empty.
     */
    public static BundleBuilder from(Bundle source) {
        // Bundle's copy constructor copies the mappings, so later puts leave the source's keys
        // untouched.
        return new BundleBuilder(source != null ? new Bundle(source) : new Bundle());
    }

    /**
     * Stores the value under the Bundle type that fits it; null stores a null string. A value of
     * any other type throws IllegalArgumentException.
     */
    @SuppressWarnings("unchecked")
    public BundleBuilder put(String key, Object value) {
        // The order of the checks decides the type: String comes before CharSequence, so a plain
        // string is stored with putString. Boxed numbers reach their primitive put. Any other
        // Serializable, such as an enum or an int[], falls through to putSerializable.
        if (value == null || value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (Double) value);
        } else if (value instanceof Float) {
            bundle.putFloat(key, (Float) value);
        } else if (value instanceof CharSequence) {
            bundle.putCharSequence(key, (CharSequence) value);
        } else if (value instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) value);
        } else if (value instanceof long[]) {
            bundle.putLongArray(key, (long[]) value);
        } else if (value instanceof String[]) {
            bundle.putStringArray(key, (String[]) value);
        } else if (value instanceof Bundle) {
            bundle.putBundle(key, (Bundle) value);
        } else if (value instanceof Serializable) {
            bundle.putSerializable(key, (Serializable) value);
        } else {
            // value cannot be null here because the first branch takes null, so getClass() is safe
            // to call.
            throw new IllegalArgumentException("Can't put " + value.getClass() + " into a Bundle: " + key);
        }
        return this;
    }

    public BundleBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public BundleBuilder putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public BundleBuilder putLong(String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    public BundleBuilder putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public BundleBuilder putLongArray(String key, long[] value) {
        bundle.putLongArray(key, value);
        return this;
    }

    public BundleBuilder putParcelable(String key, Parcelable value) {
        bundle.putParcelable(key, value);
        return this;
    }

    public BundleBuilder putEnum(String key, Enum<?> value) {
        bundle.putSerializable(key, value);
        return this;
    }

    public BundleBuilder putStringList(String key, List<String> value) {
        // putStringArrayList takes an ArrayList, so any List is copied into one; a null list is
        // stored as null.
        bundle.putStringArrayList(key, value != null ? new ArrayList<>(value) : null);
        return this;
    }

    @SuppressWarnings("unchecked")
    public BundleBuilder putArrayList(String key, ArrayList value) {
        bundle.putParcelableArrayList(key, value);
        return this;
    }

    public BundleBuilder putAll(Bundle values) {
        // A null source is ignored rather than clearing or failing.
        if (values != null) {
            bundle.putAll(values);
        }
        return this;
    }

    public BundleBuilder remove(String key) {
        bundle.remove(key);
        return this;
    }

    /**
     * Calls made on the builder after build still change the returned Bundle, because it is the
     * same object.
     */
    public Bundle build() {
        return bundle;
    }
}
