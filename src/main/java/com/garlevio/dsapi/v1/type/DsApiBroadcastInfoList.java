/*
 * Holds a list of broadcast summaries in one object.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiBroadcastInfoList
{
    public ArrayList<DsApiBroadcastInfo> broadcasts;
}
