package com.google.android.exoplayer2.e;

import android.net.Uri;
import android.os.Handler;

/** Stand-in for ExoPlayer's ExtractorMediaSource: a media file at a Uri. */
public class g implements i {
    public g(Uri uri, com.google.android.exoplayer2.h.g.a_2 dataSourceFactory,
            com.google.android.exoplayer2.c.c_2 extractorsFactory, Handler eventHandler, Object eventListener) {
    }
}
