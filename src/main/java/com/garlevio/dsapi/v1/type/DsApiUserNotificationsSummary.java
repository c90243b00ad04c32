/*
 * Wraps the notification summaries, one per priority.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiUserNotificationsSummary
{
    public ArrayList<DsApiUserNotificationsPrioritySummary> notifications;
}
