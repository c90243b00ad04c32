package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's Player (video playback is not served here): the player type that
 * StreamPlayer caches, and its event listener type (b_2).
 */
public interface s {
    interface b_2 {
    }
}
