/*
 * Runs one API call as a job-queue job and turns its outcome into a success or failure callback.
 * Subclasses override createResponse to perform the call. onRun stores the result in response and
 * passes ApiResponses.isSuccessful to handleResult, which records success and calls onSuccess or
 * onFailure. The retry limit is zero and every throwable cancels the job, so a thrown error
 * reaches onFailure through onCancel instead of being retried. The optional Context is held
 * weakly, so the job does not keep an activity alive while it waits in the queue.
 */
package com.garlevio.android.voicestorm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;

import java.lang.ref.WeakReference;

public class ApiRequest<T> extends Job {
    protected static final String TAG = ApiRequest.class.getSimpleName();

    protected static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    protected WeakReference<Context> contextRef;
    /**
     * Transient, so it is not serialized with the job. It stays null until onRun() has run.
     */
    protected transient DsApiResponse<T> response;
    protected boolean success;

    public ApiRequest() {
        // Passes 5 as the job's priority in the job-queue Params.
        super(new Params(5));
    }

    public ApiRequest(Context context) {
        super(new Params(5));
        this.contextRef = new WeakReference<>(context);
    }

    public ApiRequest(Params retryPolicy) {
        super(retryPolicy);
    }

    public ApiRequest(Context context, Params retryPolicy) {
        super(retryPolicy);
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        // Runs on the job queue's worker thread, so callbacks reached through handleResult run
        // there too unless a subclass posts them elsewhere.
        response = createResponse();
        handleResult(ApiResponses.isSuccessful(response));
    }

    public DsApiResponse<T> createResponse() {return null;}

    @Override
    protected void onCancel(int code, @Nullable Throwable source) {
        // The job is cancelled for every throwable from onRun, because shouldReRunOnThrowable
        // returns CANCEL and the retry limit is zero. So this path is how such failures end up in
        // onFailure.
        success = false;
        handleResult(false);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable source, int counter, int retryCap) {
        return RetryConstraint.CANCEL;
    }

    @Override
    protected int getRetryLimit() {
        return 0;
    }

    public DsApiResponse<T> getResponse() {return response;}

    /**
     * This is the single place where the success field is set before the matching hook runs.
     * Subclasses can therefore read success inside onSuccess or onFailure.
     */
    protected void handleResult(boolean success) {
        this.success = success;
        if (success) {
            onSuccess();
        } else {
            onFailure();
        }
    }

    protected void onSuccess() {}

    protected void onFailure() {}

    protected Context getContext() {
        return contextRef.get();
    }
}
