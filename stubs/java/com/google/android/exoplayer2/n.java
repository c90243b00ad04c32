package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer's LoadControl: what decides how much media a player buffers. */
public interface n {
}
