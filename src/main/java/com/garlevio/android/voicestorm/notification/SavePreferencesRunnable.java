/*
 * Bridges a save request into a Runnable: it holds the fragment, the changed preference map and
 * the callback, and run starts a SavePreferencesTask on the shared thread pool, which reads all
 * three back from it.
 */
package com.garlevio.android.voicestorm.notification;

import android.os.AsyncTask;

import com.garlevio.android.voicestorm.activity.FragmentCallback;

import java.util.Map;

/**
 * Starts the task that saves changed notification preferences.
 */
class SavePreferencesRunnable implements Runnable {

    final FragmentCallback callback;
    final NotificationTaskFragment fragment;
    final Map preferences;

    SavePreferencesRunnable(NotificationTaskFragment fragment, Map preferences,
                            FragmentCallback callback) {
        this.fragment = fragment;
        this.preferences = preferences;
        this.callback = callback;
    }

    @Override
    public void run() {
        new SavePreferencesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
