package com.google.android.exoplayer2.h;

/** Stand-in for ExoPlayer's DefaultHttpDataSource: fetches nothing, as nothing is played. */
public class o implements q {
    public o(String userAgent, Object contentTypePredicate, Object listener, int connectTimeoutMillis,
            int readTimeoutMillis, boolean allowCrossProtocolRedirects, q.f defaultRequestProperties) {
    }
}
