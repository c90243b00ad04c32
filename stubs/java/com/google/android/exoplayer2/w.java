package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer's RenderersFactory: what builds a player's renderers. */
public interface w {
}
