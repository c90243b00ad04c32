/*
 * Holds one notification setting: its id, category, labels and whether it is on.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiUserNotificationPreference
{
    public String id;
    public String category;
    public String displayName;
    public String description;
    public boolean enabled;
}
