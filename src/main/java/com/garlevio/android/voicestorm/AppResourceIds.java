package com.garlevio.android.voicestorm;

import com.dolby.share.R;

/**
 * Hands on the styleable arrays of R under the names the custom views read them by. The order of
 * each array is R's, so the indices the views read follow res/values/attrs.xml.
 */
public final class AppResourceIds {
    private AppResourceIds() {
    }

    public static final class Styleable {
        /** 0 inlineHtml, 1 inlineVideoAllowed, 2 inlineVideoPlayer. */
        public static final int[] MediaView = R.styleable.MediaView;

        private Styleable() {
        }
    }

    public static final class StyleableIds {
        /** 0 accentTextColor. */
        public static final int[] AccentColorButton = R.styleable.AccentColorButton;
        /** 0 swipingEnabled. */
        public static final int[] NoSwipingViewPager = R.styleable.NoSwipingViewPager;

        private StyleableIds() {
        }
    }
}
