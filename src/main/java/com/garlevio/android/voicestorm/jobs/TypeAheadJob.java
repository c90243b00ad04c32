/*
 * Looks up users that match a mention token, for autocomplete. When the job runs it reads the
 * token text, drops a leading '@' and sends a user-only type-ahead request. On success the results
 * go to the callback together with the same token, as long as the job's context is an Activity.
 */
package com.garlevio.android.voicestorm.jobs;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.ApiRequest;
import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiTypeAhead;

public class TypeAheadJob extends ApiRequest<DsApiTypeAhead> {
    private com.linkedin.android.spyglass.tokenization.QueryToken queryProvider;
    private Callback callback;

    public TypeAheadJob(Context context, String tag, com.linkedin.android.spyglass.tokenization.QueryToken queryProvider, Callback callback) {

        // The caller's tag is attached to the job so the queue can find or cancel it by tag.
        super(context, new Params(5).addTags(tag));
        this.queryProvider = queryProvider;
        this.callback = callback;
    }

    @Override
    public DsApiResponse<DsApiTypeAhead> createResponse() {
        super.createResponse();
        // The token is read when the job runs, not when it is created.
        String query = queryProvider.getTokenString();
        // Strip a leading '@' from the mention query.
        if (!TextUtils.isEmpty(query) && query.charAt(0) == '@') {
            // For example "@ann" becomes "ann". The isEmpty check keeps charAt off an empty
            // string, and a null or empty query is sent unchanged.
            query = query.substring(1);
        }

        DsApiResponse<DsApiTypeAhead> response = ApiResponses.handleResponse(
                "TypeAheadJob", "postTypeAhead",
                ApiCalls.postTypeAheadWithIds(
                    null,
                    query,
                    DsApiEnums.SearchRequestType.User,
                    null,
                    true,
                    true,
                    false,
                    null,
                    false,
                    33
                )
        );
        return response;
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();

        if (callback != null) {
            Context context = getContext();
            if (context instanceof Activity) {
                // Passes the original token so the caller can match the results to the query that
                // produced them.
                callback.invoke((Activity) context, queryProvider, response.result.results);
            } else {
                Log.d("GetDivisionsJob", "onSuccess: context is not Activity" + context);
            }
        } else {
            Log.d("GetDivisionsJob", "onSuccess: null callback");
        }
    }
}
