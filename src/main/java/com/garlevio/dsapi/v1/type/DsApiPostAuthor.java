package com.garlevio.dsapi.v1.type;

/**
 * Any field added here also needs matching write and read steps in DsApiPostAuthor$$Parcelable,
 * or it is lost when parcelled.
 */
public class DsApiPostAuthor
{
    public String author;
    public String postSourceName;
    public String profileImageUrl;
    public String profileUrl;
    public String providerUserName;
    public long userId;
}
