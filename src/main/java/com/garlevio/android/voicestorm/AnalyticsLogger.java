/*
 * Builds a Crashlytics Answers custom event from a category and key/value pairs. It always writes
 * the event to logcat, but sends it to Answers only when isTestBuild returns true, adding device
 * and time details first.
 */
package com.garlevio.android.voicestorm;

import android.os.Build;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.garlevio.android.voicestorm.util.DateFormatter;

public class AnalyticsLogger {
    private static boolean isTestBuild() {
        return "Example Hub".contains("Custom Test App");
    }

    public static void logEvent(String category, String... params) {
        CustomEvent event = new CustomEvent(category);
        // Reads the params as pairs by starting at index 1 and stepping by two. For example, ("a",
        // "1", "b") yields the single attribute a=1, and the unpaired trailing "b" is dropped.
        for (int index = 1; index < params.length; index += 2) {
            event.putCustomAttribute(params[index - 1], params[index]);
        }
        // Uses the category as the logcat tag. This line runs before the test-build check, so it
        // happens for every call.
        Log.d(category, event.toString());
        if (isTestBuild()) {
            event.putCustomAttribute("Info", DateFormatter.format(System.currentTimeMillis()) + " " + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.PRODUCT);
            Answers.getInstance().logCustom(event);
        }
    }
}
