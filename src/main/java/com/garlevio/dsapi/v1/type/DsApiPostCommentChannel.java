/*
 * A channel's display name, provider and its statistics.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiPostCommentChannel
{
    public String displayName;
    public String provider;
    public DsApiPostStatistics statistics;
}
