/*
 * Wraps a list of user notifications.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiUserNotifications
{
    public ArrayList<DsApiUserNotification> notifications;
}
