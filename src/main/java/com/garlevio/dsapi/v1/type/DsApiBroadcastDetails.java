/*
 * The full view of one broadcast: headline and message, sender, send time, posts, documents,
 * images, divisions, recipient summary and stats. Priority stays raw text; getPriority maps it to
 * UserNotificationPriorityEnum on each call.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DsApiBroadcastDetails
{
    public String customMessage;
    public ArrayList<DsApiDivision> divisions;
    public ArrayList<DsApiDocumentInfo> documents;
    public String headline;
    public HashMap<String, DsApiImageInfo> images;
    public ArrayList<DsApiPostOverview> posts;
    public boolean readConfirmationRequested;
    public DsApiBroadcastRecipients recipients;
    public DsApiUserOverview senderInfo;
    public Date sentDate;
    public DsApiBroadcastStats stats;
    public String priority;

    /**
     * Null or unmatched priority text yields null, never an exception.
     */
    public DsApiEnums.UserNotificationPriorityEnum getPriority()
    {
        DsApiEnums.UserNotificationPriorityEnum value = null;
        try
        {
            // valueOf matches names exactly, so "Urgent" maps, while "urgent" or null is caught
            // and gives null.
            value = DsApiEnums.UserNotificationPriorityEnum.valueOf(this.priority);
        }
        catch(Exception e)
        {
        }
        return value;
    }
}
