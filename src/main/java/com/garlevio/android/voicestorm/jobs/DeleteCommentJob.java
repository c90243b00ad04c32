/*
 * Deletes a comment on the server. On success it lowers the post's comment count by one and queues
 * a fetch of the same comment in EDIT mode, so the stored copy is replaced by the server's. On
 * failure it reports the request id, post id and comment id to DataStore.
 */
package com.garlevio.android.voicestorm.jobs;

import android.content.Context;

import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.ApiRequest;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiSuccess;

public class DeleteCommentJob extends ApiRequest<DsApiSuccess> {

  int requestId;
  DsApiDiscussionComment comment;

  public DeleteCommentJob(Context context, int requestId, DsApiDiscussionComment comment) {
    super(context, new Params(5));
    this.requestId = requestId;
    this.comment = comment;
  }

  @Override
  public DsApiResponse<DsApiSuccess> createResponse() {
    super.createResponse();
    return ApiCalls.deleteComment(comment.postId, comment.commentId, null, DsApiEnums.UserActivitySourceEnum.Android, DsApiEnums.UserActivityReasonEnum.Organic, null);
  }

  @Override
  protected void onSuccess() {
    super.onSuccess();
    DataStore.countComment(comment.postId, -1);
    // Re-fetch the comment so the stored state is refreshed
    GetIndividualCommentJob job = new GetIndividualCommentJob(getContext(), requestId, comment.postId, comment.commentId, GetIndividualCommentJob.SaveMode.EDIT);
    VoiceStormApp.fromContext(getContext()).getMessagingClient().addJob(job);
  }

  @Override
  protected void onFailure() {
    super.onFailure();
    DataStore.onCommentRequestFailed(requestId, comment.postId, comment.commentId, this.getResponse());
  }
}
