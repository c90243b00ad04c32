package com.garlevio.dsapi.v1.type;

/**
 * Any field added here also needs matching write and read steps in DsApiPostCandidateImage$$Parcelable,
 * or it is lost when parcelled.
 */
public class DsApiPostCandidateImage
{
    public String url;
    public String mimeType;
    public int width;
    public int height;
}
