/*
 * A queued job that reports one media view event for a content item, with Android as the activity
 * source. The constructor only stores the event fields. createResponse makes the API call when the
 * job runs, passes the response through ApiResponses.handleResponse with its labels, and returns
 * it.
 */
package com.garlevio.android.voicestorm.jobs;

import android.content.Context;

import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.ApiRequest;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiSuccess;

public class MediaViewEventJob extends ApiRequest<DsApiSuccess> {
    /**
     * All four values are final and are sent unchanged each time the job runs.
     */
    private final String contentId;
    private final DsApiEnums.MediaViewEventTypeEnum eventType;
    private final DsApiEnums.UserActivityReasonEnum reason;
    private final String referrer;

    public MediaViewEventJob(
        Context context,
        String contentId,
        DsApiEnums.MediaViewEventTypeEnum eventType,
        DsApiEnums.UserActivityReasonEnum reason,
        String referrer
    ) {
        // Queue priority 5.
        super(context, new Params(5));
        this.contentId = contentId;
        this.eventType = eventType;
        this.reason = reason;
        this.referrer = referrer;
    }

    @Override
    public DsApiResponse<DsApiSuccess> createResponse() {
        // The base class step runs before the call.
        super.createResponse();

        DsApiResponse<DsApiSuccess> dsApiResponse =
            ApiCalls.postEventPostMediaView(
                contentId,
                eventType,
                null,
                DsApiEnums.UserActivitySourceEnum.Android,
                reason,
                referrer
            );

        ApiResponses.handleResponse("MediaEventJob", "postEventPostMediaView", dsApiResponse);
        return dsApiResponse;
    }
}
