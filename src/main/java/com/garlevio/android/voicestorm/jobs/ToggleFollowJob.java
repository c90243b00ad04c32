/*
 * Follows or unfollows a target on the server, as chosen by the flag given at construction. The
 * outcome is written to DataStore from a single result handler.
 */
package com.garlevio.android.voicestorm.jobs;

import android.content.Context;

import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.ApiRequest;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiSuccess;

public class ToggleFollowJob extends ApiRequest<DsApiSuccess> {

  private String targetId;
  private int requestId;
  private boolean follow;

  public ToggleFollowJob(Context context, int requestId, String targetId, boolean follow) {
    super(context, new Params(5));
    this.requestId = requestId;
    this.targetId = targetId;
    this.follow = follow;
  }

  @Override
  public DsApiResponse<DsApiSuccess> createResponse() {
    super.createResponse();
    // True sends a follow request and false an unfollow; both are tagged as Android-sourced
    // organic activity.
    if (follow) {
      return ApiCalls.follow(targetId, null, DsApiEnums.UserActivitySourceEnum.Android, DsApiEnums.UserActivityReasonEnum.Organic, null);
    } else {
      return ApiCalls.unfollow(targetId, null, DsApiEnums.UserActivitySourceEnum.Android, DsApiEnums.UserActivityReasonEnum.Organic, null);
    }
  }

  @Override
  protected void handleResult(boolean success) {
    super.handleResult(success);

    if (success) {
      DataStore.setFollowing(targetId, follow);
    } else {
      DataStore.onFollowFailed(requestId, targetId, getResponse());
    }
  }
}
