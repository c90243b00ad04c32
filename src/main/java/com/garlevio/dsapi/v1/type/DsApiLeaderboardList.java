/*
 * Wraps a list of DsApiLeaderboard records in one field.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiLeaderboardList
{
    public ArrayList<DsApiLeaderboard> leaderboards;
}
