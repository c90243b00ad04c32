/*
 * Holds a video upload's url and ticket text as two strings.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiStartUploadPostVideo
{
    public String url;
    public String ticket;
}
