/*
 * Carries the identifier of an uploaded image meant for a broadcast.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiUploadBroadcastImage
{
    public String imageIdentifier;
}
