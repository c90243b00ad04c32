package com.garlevio.dsapi.v1.type;

/**
 * Any field added here also needs matching write and read steps in DsApiPostLink$$Parcelable,
 * or it is lost when parcelled.
 */
public class DsApiPostLink
{
    public String url;
    public String title;
}
