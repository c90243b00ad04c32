package com.garlevio.dsapi.v1.type;

/**
 * Any field added here also needs matching write and read steps in DsApiPostShareCommentRules$$Parcelable,
 * or it is lost when parcelled.
 */
public class DsApiPostShareCommentRules
{
    public String provider;
    public int shareMaxCharacterLimit;
}
