/*
 * Groups notification ids under one priority kept as text; getPriority turns that text into the
 * enum, or null.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiUserNotificationsPrioritySummary
{
    public ArrayList<Long> ids;
    public String priority;

    /**
     * Null or unmatched priority text yields null, never an exception.
     */
    public DsApiEnums.UserNotificationPriorityEnum getPriority()
    {
        DsApiEnums.UserNotificationPriorityEnum value = null;
        try
        {
            // Matching is by the exact constant name, letter case included.
            value = DsApiEnums.UserNotificationPriorityEnum.valueOf(this.priority);
        }
        catch(Exception e)
        {
        }
        return value;
    }
}
