package com.google.android.exoplayer2.g;

import android.util.SparseBooleanArray;

/**
 * Stand-in for ExoPlayer's DefaultTrackSelector: keeps which renderers are disabled. No tracks
 * are mapped, as the stand-in player has no renderers.
 */
public class c extends e {
    private final SparseBooleanArray rendererDisabled = new SparseBooleanArray();

    public c(com.google.android.exoplayer2.g.a_2.a_3 trackSelectionFactory) {
    }

    /** setParameters */
    public void a(c_2 parametersBuilder) {
    }

    /** setRendererDisabled */
    public void b(int rendererIndex, boolean disabled) {
        rendererDisabled.put(rendererIndex, disabled);
    }

    /** getRendererDisabled */
    public boolean a(int rendererIndex) {
        return rendererDisabled.get(rendererIndex);
    }

    /** getCurrentMappedTrackInfo: null until tracks are mapped, which never happens here. */
    public e.a_2 a() {
        return null;
    }

    /** Stand-in for DefaultTrackSelector.ParametersBuilder. */
    public static class c_2 {
        /** setPreferredAudioLanguage */
        public c_2 a(String language) {
            return this;
        }

        /** setPreferredTextLanguage */
        public c_2 b(String language) {
            return this;
        }
    }
}
