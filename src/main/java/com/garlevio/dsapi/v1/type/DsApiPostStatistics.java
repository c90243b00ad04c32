package com.garlevio.dsapi.v1.type;

/**
 * Any field added here also needs matching write and read steps in DsApiPostStatistics$$Parcelable,
 * or it is lost when parcelled.
 */
public class DsApiPostStatistics
{
    public long clickCount;
    public long impressionCount;
    public long reactionCount;
    public long shareCount;
    public long viewedCount;
    public long commentCount;
    public long likeCount;
}
