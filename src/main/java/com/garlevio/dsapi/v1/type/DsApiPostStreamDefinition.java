/*
 * Describes one post stream, carrying only its friendly name text.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiPostStreamDefinition
{
    public String friendlyName;
}
