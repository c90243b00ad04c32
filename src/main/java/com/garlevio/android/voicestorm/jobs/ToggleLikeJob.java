/*
 * Likes or unlikes a comment on the server, chosen by the flag given at construction. On success
 * it sets the comment's liked state in DataStore; on failure it reports the request to DataStore.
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

public class ToggleLikeJob extends ApiRequest<DsApiSuccess> {

  private String postId;
  private int requestId;
  private long parentCommentId;
  private long commentId;
  private boolean liked;

  public ToggleLikeJob(Context context, int requestId, String postId, long commentId, boolean liked) {
    // The shorter constructor is for top-level comments and passes 0 as the parent id.
    this(context, requestId, postId, 0L, commentId, liked);
  }

  public ToggleLikeJob(Context context, int requestId, String postId, long parentCommentId, long commentId, boolean liked) {
    // Queued with priority 0.
    super(context, new Params(0));
    this.postId = postId;
    this.requestId = requestId;
    this.parentCommentId = parentCommentId;
    this.commentId = commentId;
    this.liked = liked;
  }

  @Override
  public DsApiResponse<DsApiSuccess> createResponse() {
    super.createResponse();
    // Only the post and comment ids go to the server; the parent id is used only for the DataStore
    // calls.
    if (liked) {
      return ApiCalls.likeComment(postId, this.commentId, null, DsApiEnums.UserActivitySourceEnum.Android, DsApiEnums.UserActivityReasonEnum.Organic, null);
    } else {
      return ApiCalls.unlikeComment(postId, this.commentId, null, DsApiEnums.UserActivitySourceEnum.Android, DsApiEnums.UserActivityReasonEnum.Organic, null);
    }
  }

  @Override
  protected void onSuccess() {
    super.onSuccess();
    // The parent id is passed along with the comment id when the liked state is stored.
    DataStore.setCommentLiked(postId, parentCommentId, commentId, liked);
  }

  @Override
  protected void onFailure() {
    super.onFailure();
    // Failure is reported against the parent comment id, which is 0 for a top-level comment.
    DataStore.onCommentRequestFailed(requestId, postId, parentCommentId, this.getResponse());
  }
}
