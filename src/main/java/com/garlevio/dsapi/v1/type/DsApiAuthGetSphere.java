/*
 * The directory's answer naming one community: its id, name and host.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiAuthGetSphere
{
    public long sphereId;
    public String name;
    public String hostName;
}
