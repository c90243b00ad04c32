package com.garlevio.android.voicestorm.activity;

import com.garlevio.dsapi.v1.DsApiError;

/**
 * Task fragment base for the post, share, survey, leaderboard and notification tasks; the names
 * below are the ones those tasks use for handing a result back on the main thread.
 */
public abstract class BaseUiTaskFragment extends BaseTaskFragment {

    public void runWhenAttached(Runnable task) {
        runWhenReady(task);
    }

    public void runOnUiThread(Runnable task) {
        runWhenReady(task);
    }

    public void postOnUi(Runnable task) {
        runWhenReady(task);
    }

    public void runTask(Runnable task) {
        runWhenReady(task);
    }

    protected boolean handleApiErrors(boolean ignoreAuthError, String overrideMsg, Callback authCallback, DsApiError... errors) {
        return handleApiError(ignoreAuthError, overrideMsg, authCallback, errors);
    }
}
