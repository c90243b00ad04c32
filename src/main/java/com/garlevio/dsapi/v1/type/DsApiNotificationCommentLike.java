/*
 * Post id, the users who liked, and the liked original comment.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiNotificationCommentLike
{
    public String postId;
    public ArrayList<DsApiUserOverview> likes;
    public DsApiDiscussionComment originalComment;
}
