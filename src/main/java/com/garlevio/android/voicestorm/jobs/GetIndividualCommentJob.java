/*
 * Fetches a single comment from the server and writes it into DataStore, either inserting it or
 * replacing the stored copy. The SaveMode given at construction decides which; the shorter
 * constructor defaults to ADD. A failure is reported to DataStore with id 0.
 */
package com.garlevio.android.voicestorm.jobs;

import android.content.Context;

import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.ApiRequest;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiDiscussionIndividualComment;
import com.garlevio.dsapi.v1.type.DsApiEnums;

public class GetIndividualCommentJob extends ApiRequest<DsApiDiscussionIndividualComment> {

  private int requestId;
  private String postId;
  private Long commentId;
  private SaveMode mode;

  /**
   * ADD inserts the fetched comment under its parent; EDIT replaces the stored copy in place.
   */
  public enum SaveMode {
    ADD,
    EDIT
  }

  public GetIndividualCommentJob(Context context, int requestId, String postId, Long commentId) {
    this(context, requestId, postId, commentId, SaveMode.ADD);
  }

  public GetIndividualCommentJob(Context context, int requestId, String postId, Long commentId, SaveMode mode) {
    // Queued with priority 0.
    super(context, new Params(0));
    this.requestId = requestId;
    this.postId = postId;
    this.commentId = commentId;
    this.mode = mode;
  }

  @Override
  public DsApiResponse<DsApiDiscussionIndividualComment> createResponse() {
    super.createResponse();
    return ApiCalls.getIndividualComment(postId, commentId, null, DsApiEnums.UserActivitySourceEnum.Android, null, null);
  }

  @Override
  protected void onSuccess() {
    super.onSuccess();

    // A reply takes its parent's id; a top-level comment gets 0, the same value CreateCommentJob
    // treats as having no parent.
    long parentCommentId = null != response.result.parentComment? response.result.parentComment.commentId : 0L;

    switch (mode) {
      case ADD:
        DataStore.addComment(postId, parentCommentId, response.result.comment, false);
        break;
      case EDIT:
        DataStore.updateComment(postId, response.result.comment);
        break;
    }
  }

  @Override
  protected void onFailure() {
    super.onFailure();
    // Failure is reported with id 0 rather than the comment's own id.
    DataStore.onCommentRequestFailed(requestId, postId, 0L, this.getResponse());
  }
}
