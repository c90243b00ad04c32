/*
 * The constructor ignores its three arguments, which ExoPlayer's DefaultDataSourceFactory keeps to
 * build its data sources.
 */
package com.google.android.exoplayer2.h;

import android.content.Context;

/** Stand-in for ExoPlayer's DefaultDataSourceFactory. */
public class n implements g.a_2 {
    public n(Context context, Object listener, g.a_2 baseDataSourceFactory) {
    }
}
