package com.google.android.exoplayer2;

import android.content.Context;

/** Stand-in for ExoPlayer's DefaultRenderersFactory. It builds no renderers: nothing is played. */
public class f_2 implements w {
    public f_2(Context context) {
    }
}
