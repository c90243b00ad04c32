/*
 * Broadcast recipients with a total count kept apart from the list.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiBroadcastRecipientList
{
    public ArrayList<DsApiBroadcastRecipient> recipients;
    public int total;
}
