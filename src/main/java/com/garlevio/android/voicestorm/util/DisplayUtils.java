/*
 * Converts dp to pixels by screen density, rounded: 10 dp at 1.5 gives 15.
 */
package com.garlevio.android.voicestorm.util;

import android.content.Context;

public class DisplayUtils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
