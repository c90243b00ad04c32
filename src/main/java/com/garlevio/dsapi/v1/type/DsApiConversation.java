/*
 * A conversation with its messages, participants and counters, plus a type kept as a string with
 * typed accessors.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;

public class DsApiConversation
{
    public String conversationType;
    public Date currentTime;
    public int next;
    public int unreadMessageCount;
    public ArrayList<DsApiConversationMessage> messages;
    public Date lastMessageDate;
    public ArrayList<DsApiConversationParticipant> participants;
    public long lastPostingUserId;
    public String conversationId;
    public int total;

    /**
     * Returns null when conversationType is null or names no ConversationTypeEnum constant, since
     * valueOf's exception is caught.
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
     * Writes value.toString(); passing null throws NullPointerException.
     */
    public void setConversationType(DsApiEnums.ConversationTypeEnum value)
    {
        this.conversationType = value.toString();
    }
}
