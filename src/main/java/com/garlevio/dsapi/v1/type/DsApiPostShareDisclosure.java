package com.garlevio.dsapi.v1.type;

/**
 * Any field added here also needs matching write and read steps in DsApiPostShareDisclosure$$Parcelable,
 * or it is lost when parcelled.
 */
public class DsApiPostShareDisclosure
{
    public String provider;
    public String shareDisclosureText;
}
