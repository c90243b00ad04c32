package com.google.android.exoplayer2.h;

import android.content.Context;

/** Stand-in for ExoPlayer's DefaultDataSourceFactory: hands on to the given base factory. */
public class n implements g.a_2 {
    final g.a_2 baseDataSourceFactory;

    public n(Context context, Object listener, g.a_2 baseDataSourceFactory) {
        this.baseDataSourceFactory = baseDataSourceFactory;
    }
}
