/*
 * Holds one list of DsApiLeaderboardUser ranking entries.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiLeaderboardRanking
{
    public ArrayList<DsApiLeaderboardUser> rankings;
}
