/*
 * A conversation list entry with counts, participants, a last-message preview and a string type
 * with typed accessors.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiConversationSummary
{
    public boolean isNew;
    public String conversationType;
    public int messageCount;
    public ArrayList<DsApiConversationParticipant> participants;
    public boolean isReply;
    public String conversationId;
    public int unreadMessageCount;
    public DsApiConversationMessagePreview lastMessage;

    /**
     * Yields null for a null or unrecognised conversationType because the valueOf exception is
     * swallowed.
     */
    public DsApiEnums.ConversationTypeEnum getConversationType()
    {
        DsApiEnums.ConversationTypeEnum value = null;
        try
        {
            value = DsApiEnums.ConversationTypeEnum.valueOf(this.conversationType);
        }
        catch(Exception e)
        {
        }
        return value;
    }
    /**
     * Stores value.toString(); a null argument throws NullPointerException.
     */
    public void setConversationType(DsApiEnums.ConversationTypeEnum value)
    {
        this.conversationType = value.toString();
    }
}
