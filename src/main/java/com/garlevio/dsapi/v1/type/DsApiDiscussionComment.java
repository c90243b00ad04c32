/*
 * A discussion comment with its author, counts and dates, plus a visibility status stored as text
 * and read and written through enum accessors.
 */
package com.garlevio.dsapi.v1.type;

import java.util.Date;

public class DsApiDiscussionComment
{
    public String postId;
    public long numberOfReplies;
    public long commentId;
    public Date createdDate;
    public DsApiUserOverview creatorInfo;
    public Date currentTime;
    public String commentText;
    public long parentCommentId;
    public boolean isLikedByUser;
    public String visibilityStatus;
    public Date modifiedDate;
    public long numberOfLikes;
    public String commentTextWithEntities;

    /**
     * A null value, or any value not matching a CommentVisibilityStatus constant, gives null
     * rather than an exception.
     */
    public DsApiEnums.CommentVisibilityStatus getVisibilityStatus()
    {
        DsApiEnums.CommentVisibilityStatus value = null;
        try
        {
            value = DsApiEnums.CommentVisibilityStatus.valueOf(this.visibilityStatus);
        }
        catch(Exception e)
        {
        }
        return value;
    }

    /**
     * Stores value.toString(); a null argument throws NullPointerException.
     */
    public void setVisibilityStatus(DsApiEnums.CommentVisibilityStatus value)
    {
        this.visibilityStatus = value.toString();
    }
}
