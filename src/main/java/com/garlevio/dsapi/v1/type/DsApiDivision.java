/*
 * A division record holding its id, a parent id, a name and a memberHidden flag.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiDivision
{
    public long parentDivisionId;
    public String name;
    public boolean memberHidden;
    public long divisionId;
}
