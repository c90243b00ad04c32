/*
 * Pairs a post overview with an original discussion comment.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiNotificationMention
{
    public DsApiPostOverview post;
    public DsApiDiscussionComment originalComment;
}
