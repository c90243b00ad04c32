package com.google.android.exoplayer2.e.b;

import android.net.Uri;
import android.os.Handler;

/** Stand-in for ExoPlayer's HlsMediaSource: an HLS stream at a Uri. */
public class j implements com.google.android.exoplayer2.e.i {
    public j(Uri uri, com.google.android.exoplayer2.h.g.a_2 dataSourceFactory, Handler eventHandler, Object eventListener) {
    }
}
