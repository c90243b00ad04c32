/*
 * Holds one grouped notification: its ids, its dates, its read confirmation state, whichever
 * payload its type carries, and its type and priority kept as raw text. The two getters turn that
 * text into enums and give null instead of failing.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;

public class DsApiUserNotification
{
    public ArrayList<Long> notificationIds;
    public Date groupedCreatedDate;
    public Date groupedReadDate;
    public Date readConfirmationDate;
    public boolean readConfirmationRequested;
    public DsApiNotificationBroadcast broadcast;
    public DsApiNotificationCommentLike likeOnComment;
    public DsApiNotificationCommentReply replyToComment;
    public DsApiNotificationMention mention;
    public DsApiPostOverview postApproved;
    public String notificationType;
    public String priority;

    /**
     * Null or unmatched notificationType text yields null, never an exception.
     */
    public DsApiEnums.UserNotificationTypeEnum getNotificationType()
    {
        DsApiEnums.UserNotificationTypeEnum value = null;
        try
        {
            // valueOf needs the exact constant name, so text that differs only in letter case also
            // ends in the catch and gives null.
            value = DsApiEnums.UserNotificationTypeEnum.valueOf(this.notificationType);
        }
        catch(Exception e)
        {
        }
        return value;
    }

    /**
     * Null or unmatched priority text yields null, never an exception.
     */
    public DsApiEnums.UserNotificationPriorityEnum getPriority()
    {
        DsApiEnums.UserNotificationPriorityEnum value = null;
        try
        {
            value = DsApiEnums.UserNotificationPriorityEnum.valueOf(this.priority);
        }
        catch(Exception e)
        {
        }
        return value;
    }
}
