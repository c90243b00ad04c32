package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's SimpleExoPlayer (not served here). It has no renderers and plays
 * nothing.
 */
public class x implements s {
    protected x(w renderersFactory, com.google.android.exoplayer2.g.c trackSelector, n loadControl) {
    }

    /** addListener */
    public void a(s.b_2 listener) {
    }

    /** removeListener */
    public void b(s.b_2 listener) {
    }

    /** prepare */
    public void a(com.google.android.exoplayer2.e.i mediaSource) {
    }

    /** setPlayWhenReady */
    public void a_(boolean playWhenReady) {
    }

    /** getRendererCount: no renderers are built. */
    public int p() {
        return 0;
    }

    /** getRendererType */
    public int c(int index) {
        throw new IndexOutOfBoundsException("No renderer " + index);
    }
}
