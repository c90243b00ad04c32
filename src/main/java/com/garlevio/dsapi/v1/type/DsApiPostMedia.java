package com.garlevio.dsapi.v1.type;

import java.util.HashMap;

/**
 * Any field added here also needs matching write and read steps in DsApiPostMedia$$Parcelable,
 * or it is lost when parcelled.
 */
public class DsApiPostMedia
{
    public String name;
    public String provider;
    public String origin;
    public String role;
    public String url;
    public String mimeType;
    public String html;
    public int width;
    public int height;
    public int duration;
    public boolean hasVideoUrl;
    public HashMap<String, String> cookies;
}
