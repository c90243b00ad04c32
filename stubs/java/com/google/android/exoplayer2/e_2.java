package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer's DefaultLoadControl. Nothing is buffered. */
public class e_2 implements n {
}
