package com.google.android.exoplayer2.h;

/** Stand-in for ExoPlayer's DefaultBandwidthMeter. */
public class l {
}
