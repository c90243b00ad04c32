/*
 * Searches recipients for a broadcast by sending three type-ahead requests, for tags, users and
 * groups, each with the same query and context ids. Successful results are merged in that order
 * into the user response. A usage compliance error on the tag request ends the search early. On
 * success the callback is posted to the main thread with the query and response. On failure the
 * callback is notified for a compliance error; otherwise the failure is reported after two seconds
 * unless a cancel recorded code 3.
 */
package com.garlevio.android.voicestorm.jobs;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.ApiRequest;
import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiTypeAhead;
import com.garlevio.dsapi.v1.type.DsApiTypeAheadResult;

import java.util.ArrayList;
import java.util.List;

public class TypeAheadSearchJob extends ApiRequest<DsApiTypeAhead> {
    public static transient String TAG2 = TypeAheadSearchJob.class.getName();
    private Callback callback;
    private String query;
    /**
     * Written by onCancel and read later by the delayed failure runnable.
     */
    private int lastErrorCode;
    private List<Long> contextIds;

    public TypeAheadSearchJob(AppCompatActivity activityContext, @NonNull String query, List<Long> contextIds, Callback callback) {
        super(activityContext, new Params(5).addTags(TAG2));
        this.contextIds = contextIds;
        this.callback = callback;
        this.query = query;
    }

    @Override
    public DsApiResponse<DsApiTypeAhead> createResponse() {
        super.createResponse();

        // The merged list holds tags first, then users, then groups.
        ArrayList<DsApiTypeAheadResult> results = new ArrayList<>();
        DsApiResponse<DsApiTypeAhead> tagResponse = ApiResponses.handleResponse(
            TAG2,
            TAG2,
            ApiCalls.postTypeAheadWithIds(
                contextIds,
                query,
                DsApiEnums.SearchRequestType.Tag,
                10, true,
                true,
                true,
                null,
                true,
                33
            )
        );

        // Any other tag failure is skipped, and the user and group searches still run.
        if (ApiResponses.isSuccessful(tagResponse)) {
            results.addAll(tagResponse.result.results);
        } else {
            // Return the failed response right away for usage compliance errors
            if (ErrorMessages.isUsageComplianceRequired(tagResponse.error)) {
                return tagResponse;
            }
        }

        DsApiResponse<DsApiTypeAhead> userResponse = ApiResponses.handleResponse(
            TAG2,
            TAG2,
            ApiCalls.postTypeAheadWithIds(
                contextIds,
                query,
                DsApiEnums.SearchRequestType.User,
                10, true,
                true,
                true,
                null,
                true,
                33
            )
        );

        // A failed user or group search adds nothing.
        if (ApiResponses.isSuccessful(userResponse)) {
            results.addAll(userResponse.result.results);
        }

        DsApiResponse<DsApiTypeAhead> groupResponse = ApiResponses.handleResponse(
            TAG2,
            TAG2,
            ApiCalls.postTypeAheadWithIds(
                contextIds,
                query,
                DsApiEnums.SearchRequestType.Group,
                10, true,
                true,
                true,
                null,
                true,
                33
            )
        );

        if (ApiResponses.isSuccessful(groupResponse)) {
            results.addAll(groupResponse.result.results);
        }

        // The user response's list is replaced only when something was found; with 2 tags, 3 users
        // and no groups it holds 5 results, tags first.
        if (results.size() > 0) {
            userResponse.result.results = results;
        }

        // The user response carries the merged list back, whatever the tag and group calls
        // returned.
        return userResponse;
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        notifyCallback();
    }

    private void notifyCallback() {
        if (callback != null) {
            // The callback is posted to MAIN_HANDLER instead of running on the job's thread. It
            // casts the context to Activity, which the constructor's AppCompatActivity parameter
            // satisfies.
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    callback.invoke(
                        (Activity) getContext(),
                        query, getResponse()
                    );
                }
            });
        }
    }

    @Override
    protected void onFailure() {
        // A compliance error still reaches the callback, which receives the failed response,
        // instead of going through the normal failure handling.
        if (getResponse() != null && ErrorMessages.isUsageComplianceRequired(getResponse().error)) {
            notifyCallback();
        } else {
            // Report the failure after a delay unless the last error code was 3
            MAIN_HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (lastErrorCode != 3) {
                        TypeAheadSearchJob.super.onFailure();
                    }
                }
            }, 2000L);
        }
    }

    @Override
    protected void onCancel(int errorCode, @Nullable Throwable throwable) {
        super.onCancel(errorCode, throwable);
        // Recorded after the base handling, for the delayed check in onFailure.
        lastErrorCode = errorCode;
    }
}
