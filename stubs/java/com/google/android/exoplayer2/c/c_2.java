package com.google.android.exoplayer2.c;

/** Stand-in for ExoPlayer's DefaultExtractorsFactory: the container formats a source can read. */
public class c_2 {
}
