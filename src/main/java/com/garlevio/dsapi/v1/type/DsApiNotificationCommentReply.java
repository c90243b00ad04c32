/*
 * Post id, reply comments and the original comment they answer.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiNotificationCommentReply
{
    public String postId;
    public ArrayList<DsApiDiscussionComment> replies;
    public DsApiDiscussionComment originalComment;
}
