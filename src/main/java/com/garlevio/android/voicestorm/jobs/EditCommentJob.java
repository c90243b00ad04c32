/*
 * Sends new text for an existing comment. On success it replaces the stored copy with the comment
 * the server returns; on failure DataStore gets the request id, post id and comment id.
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

public class EditCommentJob extends ApiRequest<DsApiDiscussionComment> {

  int requestId;
  DsApiDiscussionComment comment;

  public EditCommentJob(Context context, int requestId, DsApiDiscussionComment comment) {
    super(context, new Params(5));
    this.requestId = requestId;
    this.comment = comment;
  }

  @Override
  public DsApiResponse<DsApiDiscussionComment> createResponse() {
    super.createResponse();
    // Both the plain text and the text with entities are sent, tagged as Android-sourced organic
    // activity.
    return ApiCalls.editComment(comment.postId, comment.commentId, comment.commentText, comment.commentTextWithEntities, null, DsApiEnums.UserActivitySourceEnum.Android, DsApiEnums.UserActivityReasonEnum.Organic, null);
  }

  @Override
  protected void onSuccess() {
    super.onSuccess();

    DataStore.updateComment(comment.postId, response.result);
  }

  @Override
  protected void onFailure() {
    super.onFailure();
    DataStore.onCommentRequestFailed(requestId, comment.postId, comment.commentId, this.getResponse());
  }
}
