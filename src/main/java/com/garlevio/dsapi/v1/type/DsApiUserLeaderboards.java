/*
 * Wraps the list of a user's standings across leaderboards.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiUserLeaderboards
{
    public ArrayList<DsApiUserLeaderboardMember> leaderboards;
}
