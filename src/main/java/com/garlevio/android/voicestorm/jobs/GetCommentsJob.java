/*
 * Fetches a page of comments for a post and routes the result into DataStore according to which
 * time bound was given. The afterId, time bounds and count are fixed when the job is built.
 */
package com.garlevio.android.voicestorm.jobs;

import android.content.Context;

import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.ApiRequest;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComments;

public class GetCommentsJob extends ApiRequest<DsApiDiscussionComments> {

  private int requestId;
  private String postId;
  private long afterId;
  private Long sinceTime, untilTime;
  private Integer count;

  public GetCommentsJob(Context context, int requestId, String postId, long afterId, Long sinceTime, Long untilTime, Integer count) {
    super(context, new Params(5));
    this.requestId = requestId;
    this.postId = postId;
    this.sinceTime = sinceTime;
    this.untilTime = untilTime;
    this.count = count;
    this.afterId = afterId;
  }

  @Override
  public DsApiResponse<DsApiDiscussionComments> createResponse() {
    super.createResponse();
    // An afterId of 0 or less is sent as null, and a null count becomes 10; for example afterId 0
    // with count null asks for 10 comments with no afterId.
    return ApiCalls.getComments(postId, 0 < afterId ? afterId : null, sinceTime, untilTime, null == count ? 10 : count);
  }

  @Override
  protected void onSuccess() {
    super.onSuccess();

    // With no bounds the stored list and cursors are replaced. With only sinceTime the comments
    // are added as newer; with only untilTime they are added as older. With both set nothing is
    // stored.
    if (sinceTime == null && untilTime == null) {
      DataStore.setComments(postId, afterId, response.result, response.result.cursors);
    } else if (sinceTime != null && untilTime == null) {
      DataStore.addNewerComments(postId, afterId, response.result.comments, response.result.cursors);
    } else {
      if (sinceTime == null) {
        DataStore.addOlderComments(postId, afterId, response.result.comments, response.result.cursors);
      }
    }
  }

  @Override
  protected void onFailure() {
    super.onFailure();
    // Failure is reported against the same afterId the request used.
    DataStore.onCommentRequestFailed(requestId, postId, afterId, this.getResponse());
  }
}
