/*
 * Gathers strings into a growable list through chained calls and hands them out as a new String
 * array; the static helpers either start such a chain or turn varargs straight into an array
 * without a builder.
 */
package com.garlevio.android.voicestorm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collects strings into the String[] that content queries take (projections, selection args).
 */
public class StringListBuilder {
    private final List<String> values = new ArrayList<>();

    public static StringListBuilder create() {
        return new StringListBuilder();
    }

    public static StringListBuilder of(String... values) {
        return create().addAll(values);
    }

    public static String[] arrayOf(String... values) {
        // clone gives the caller a separate array, so later writes to the passed-in array do not
        // show up in the result.
        return values.clone();
    }

    public StringListBuilder add(String value) {
        values.add(value);
        return this;
    }

    public StringListBuilder addAll(String... more) {
        values.addAll(Arrays.asList(more));
        return this;
    }

    public String[] toArray() {
        return values.toArray(new String[0]);
    }
}
