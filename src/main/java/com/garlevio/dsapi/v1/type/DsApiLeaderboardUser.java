/*
 * One ranking entry: leaderboard id, points, rank, title and the user.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiLeaderboardUser
{
    public long leaderboardId;
    public long points;
    public long rank;
    public String title;
    public DsApiUser user;
}
