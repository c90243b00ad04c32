/*
 * A shortened conversation message: preview text instead of full text, and only a postId with no
 * post object.
 */
package com.garlevio.dsapi.v1.type;

import java.util.Date;

public class DsApiConversationMessagePreview
{
    public String messageTextPreview;
    public String conversationMessageId;
    public String userProfilePictureSquare40Url;
    public long userId;
    public String userDisplayName;
    public Date createdDate;
    public Date currentTime;
    public String postId;
}
