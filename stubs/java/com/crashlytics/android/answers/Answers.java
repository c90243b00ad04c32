package com.crashlytics.android.answers;

import android.util.Log;

/** Stand-in for the Answers analytics kit (no analytics service here): logs events to logcat. */
public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", event.toString());
    }
}
