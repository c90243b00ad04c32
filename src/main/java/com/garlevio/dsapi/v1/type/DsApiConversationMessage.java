/*
 * One conversation message with sender details, text and timestamps, and a post given both as
 * postId and as a DsApiPost object; no logic.
 */
package com.garlevio.dsapi.v1.type;

import java.util.Date;

public class DsApiConversationMessage
{
    public String conversationId;
    public String conversationMessageId;
    public String userProfilePictureSquare40Url;
    public long userId;
    public String messageText;
    public String userDisplayName;
    public Date createdDate;
    public Date currentTime;
    public String postId;
    public DsApiPost post;
}
