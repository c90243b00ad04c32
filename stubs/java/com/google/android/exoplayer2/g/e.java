package com.google.android.exoplayer2.g;

/** Stand-in for ExoPlayer's MappingTrackSelector, with its mapped track info (a_2). */
public class e {
    public static class a_2 {
        /** getTrackTypeRendererSupport: the stand-in player has no renderer for any track type. */
        public int b(int trackType) {
            return 0;
        }
    }
}
