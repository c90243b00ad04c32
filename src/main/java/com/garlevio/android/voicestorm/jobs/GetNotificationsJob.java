/*
 * Loads the user's notifications as either a fresh list or an extra page, depending on the id
 * bounds. The bounds, limit and request id are fixed at construction, and DataStore receives the
 * result or the failure under that request id.
 */
package com.garlevio.android.voicestorm.jobs;

import android.content.Context;

import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.ApiRequest;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiUserNotifications;

import java.util.Arrays;

public class GetNotificationsJob extends ApiRequest<DsApiUserNotifications> {

  private int requestId;
  private Long sinceId, beforeId;
  private Integer limit;

  public GetNotificationsJob(Context context, int requestId, Long sinceId, Long beforeId, Integer limit) {
    super(context, new Params(5));
    this.requestId = requestId;
    this.sinceId = sinceId;
    this.beforeId = beforeId;
    this.limit = limit;
  }

  @Override
  public DsApiResponse<DsApiUserNotifications> createResponse() {
    super.createResponse();
    // Asks for notifications in the New, Read and Acknowledged states between the optional id
    // bounds; a null limit becomes 50.
    return ApiCalls.getUserNotifications(null, Arrays.asList(DsApiEnums.UserNotificationState.New, DsApiEnums.UserNotificationState.Read, DsApiEnums.UserNotificationState.Acknowledged), sinceId, beforeId, null == limit ? 50 : limit);
  }

  @Override
  protected void onSuccess() {
    super.onSuccess();

    // With no id bounds the result replaces the stored notifications; with either bound set it is
    // added to them.
    if (sinceId == null && beforeId == null) {
      DataStore.setNotifications(response, requestId);
    } else {
      DataStore.addNotifications(response, requestId);
    }
  }

  @Override
  protected void onFailure() {
    // DataStore is told of the failure first, then the response goes to handleResponse under this
    // job's name.
    DataStore.onNotificationsFailed(this.getResponse(), requestId);
    ApiResponses.handleResponse(TAG, "GetNotificationsJob", this.getResponse());
  }
}
