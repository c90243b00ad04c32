package com.garlevio.android.voicestorm.util;

import android.content.Context;

public class DateUtils {
    /**
     * "5 minutes ago", "in 2 days", ...; a minute is the smallest step.
     */
    public static CharSequence formatRelative(Context context, long time) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS);
    }
}
