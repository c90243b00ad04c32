package com.garlevio.android.voicestorm.activity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.TargetCallback;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.dsapi.v1.session.DsApiHelper;

/**
 * Signs in at start-up with what is stored (DsApiHelper.attemptAutoLogin), off the main thread,
 * keeps a restored session in DataStore, then calls back with (sphereId, result) after the
 * callback's own arguments. The stored account
 * is checked again once it was last validated more than VALIDATION_FREQUENCY_HOURS ago.
 */
public class StartupTask extends Job {
    static final long VALIDATION_FREQUENCY_HOURS = 24;
    // Any positive time asks for the check; the time stored at the last log-in is the one that
    // counts.
    private static final long CHECK_STORED_VALIDATION = 1;

    private final long sphereId;
    private final TargetCallback callback;

    public StartupTask(long sphereId, long userId, TargetCallback callback) {
        super(new Params(1));
        this.sphereId = sphereId;
        this.callback = callback;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        DsApiHelper.InitAccountResult result = DsApiHelper.attemptAutoLogin(VoiceStormApp.getInstance(),
                CHECK_STORED_VALIDATION, VALIDATION_FREQUENCY_HOURS);
        // A session restored from the stored account is the app's session from now on.
        DsApiHelper helper = DsApiHelper.getInstance(VoiceStormApp.getInstance());
        if (helper.isLoggedIn()) {
            DataStore.saveSession(helper.getSession());
        }
        callback.invokeOn(VoiceStormApp.getInstance().getCallbackRegistry(), sphereId, result);
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
