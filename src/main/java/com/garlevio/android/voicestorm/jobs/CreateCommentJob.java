/*
 * Posts a new comment, optionally as a reply. On success it inserts the returned comment into
 * DataStore, raises the post's comment count by one and flags points as changed. On failure it
 * passes the request id, post id and parent id to DataStore's failure handler.
 */
package com.garlevio.android.voicestorm.jobs;

import android.content.Context;

import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.ApiRequest;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.garlevio.dsapi.v1.type.DsApiEnums;

public class CreateCommentJob extends ApiRequest<DsApiDiscussionComment> {

  int requestId;
  DsApiDiscussionComment comment;

  public CreateCommentJob(Context context, int requestId, DsApiDiscussionComment comment) {
    // Queued with priority 5.
    super(context, new Params(5));
    this.requestId = requestId;
    this.comment = comment;
  }

  @Override
  public DsApiResponse<DsApiDiscussionComment> createResponse() {
    super.createResponse();
    // A parent id of 0 or below means a top-level comment and is sent as null; for example 42 is
    // sent as 42, and 0 as null.
    Long parentCommentId = 0L < comment.parentCommentId? comment.parentCommentId : null;
    return ApiCalls.createComment(comment.postId, comment.commentText, comment.commentTextWithEntities, parentCommentId, null, DsApiEnums.UserActivitySourceEnum.Android, DsApiEnums.UserActivityReasonEnum.Organic, null);
  }

  @Override
  protected void onSuccess() {
    super.onSuccess();

    // Stores the comment the server returned rather than the local draft, under the draft's parent
    // id.
    DataStore.addComment(comment.postId, comment.parentCommentId, response.result, false);
    DataStore.countComment(comment.postId, 1);
    // A comment may earn points: the rankings are fetched again.
    DataStore.setPointsChanged(true);
  }

  @Override
  protected void onFailure() {
    super.onFailure();
    DataStore.onCommentRequestFailed(requestId, comment.postId, comment.parentCommentId, this.getResponse());
  }
}
