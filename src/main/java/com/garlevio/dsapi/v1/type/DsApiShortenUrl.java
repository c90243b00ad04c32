/*
 * Holds a single shortened URL as text.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiShortenUrl
{
    public String shortUrl;
}
