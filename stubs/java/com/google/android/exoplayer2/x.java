package com.google.android.exoplayer2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ExoPlayer's SimpleExoPlayer (not served here). It keeps the player's state: its
 * listeners, the media source it was prepared with and whether it should play when ready; it has
 * no renderers and plays nothing.
 */
public class x implements s {
    private final List<s.b_2> listeners = new ArrayList<>();
    private com.google.android.exoplayer2.e.i mediaSource;
    private boolean playWhenReady;

    protected x(w renderersFactory, com.google.android.exoplayer2.g.c trackSelector, n loadControl) {
    }

    /** addListener */
    public void a(s.b_2 listener) {
        listeners.add(listener);
    }

    /** removeListener */
    public void b(s.b_2 listener) {
        listeners.remove(listener);
    }

    /** prepare */
    public void a(com.google.android.exoplayer2.e.i mediaSource) {
        this.mediaSource = mediaSource;
    }

    /** setPlayWhenReady */
    public void a_(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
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
