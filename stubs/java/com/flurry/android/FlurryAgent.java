package com.flurry.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Flurry analytics agent (no analytics service here): logs events to logcat when enabled. */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled;
    private static String userId;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void logEvent(String eventId) {
        if (logEnabled) {
            Log.d(TAG, eventId + " (user " + userId + ")");
        }
    }
}
