package com.google.android.exoplayer2.e;

/** Stand-in for ExoPlayer's MediaSource: the media a player is prepared with. */
public interface i {
}
