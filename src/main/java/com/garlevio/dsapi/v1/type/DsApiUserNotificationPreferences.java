/*
 * Wraps the list of a user's notification settings.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiUserNotificationPreferences
{
    public ArrayList<DsApiUserNotificationPreference> preferences;
}
