package com.google.android.exoplayer2.g;

/** Stand-in for ExoPlayer's AdaptiveTrackSelection, with its factory (a_3). */
public class a_2 {
    public static class a_3 {
        public a_3(com.google.android.exoplayer2.h.l bandwidthMeter) {
        }
    }
}
