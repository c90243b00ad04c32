package com.google.android.exoplayer2.h;

/** Stand-in for ExoPlayer's DataSource, with its factory (a_2). */
public interface g {
    interface a_2 {
    }
}
