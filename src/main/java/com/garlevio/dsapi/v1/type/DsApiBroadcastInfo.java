/*
 * A summary of one broadcast for lists; it refers to newsletters and surveys by id only, and keeps
 * priority as text that getPriority maps on demand.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;

public class DsApiBroadcastInfo
{
    public long id;
    public String customMessage;
    public String headline;
    public ArrayList<Long> newsletterIds;
    public ArrayList<Long> surveyIds;
    public ArrayList<DsApiPostOverview> posts;
    public DsApiUserOverview senderInfo;
    public Date sentDate;
    public String priority;

    /**
     * Null or unmatched priority text yields null, never an exception.
     */
    public DsApiEnums.UserNotificationPriorityEnum getPriority()
    {
        DsApiEnums.UserNotificationPriorityEnum value = null;
        try
        {
            // Catching Exception covers both the exception for null text and the one for an
            // unknown name.
            value = DsApiEnums.UserNotificationPriorityEnum.valueOf(this.priority);
        }
        catch(Exception e)
        {
        }
        return value;
    }
}
