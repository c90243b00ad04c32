/*
 * Leaderboard record whose duration stays raw text; getDuration parses that text into
 * DsApiEnums.DurationEnum afresh on each call.
 */
package com.garlevio.dsapi.v1.type;

import java.util.Date;

public class DsApiLeaderboard
{
    public long leaderboardId;
    public String title;
    public String name;
    public Date createdDate;
    public Date startDate;
    public String duration;

    /**
     * Null or unmatched duration text yields null, never an exception.
     */
    public DsApiEnums.DurationEnum getDuration()
    {
        DsApiEnums.DurationEnum value = null;
        try
        {
            // valueOf matches only exact, case-sensitive constant names, so text in other letter
            // case ends in the empty catch.
            value = DsApiEnums.DurationEnum.valueOf(this.duration);
        }
        catch(Exception e)
        {
        }
        return value;
    }
}
