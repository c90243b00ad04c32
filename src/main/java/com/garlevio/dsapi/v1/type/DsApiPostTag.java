package com.garlevio.dsapi.v1.type;

/**
 * Any field added here also needs matching write and read steps in DsApiPostTag$$Parcelable,
 * or it is lost when parcelled.
 */
public class DsApiPostTag
{
    public String name;
}
