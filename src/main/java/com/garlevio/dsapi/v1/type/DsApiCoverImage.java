/*
 * A cover image URL with its width and height as ints.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiCoverImage
{
    public int coverImageHeight;
    public int coverImageWidth;
    public String coverImageUrl;
}
