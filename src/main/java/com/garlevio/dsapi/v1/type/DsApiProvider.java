/*
 * Names one provider by a canonical name and a display name.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiProvider
{
    public String canonicalName;
    public String displayName;
}
