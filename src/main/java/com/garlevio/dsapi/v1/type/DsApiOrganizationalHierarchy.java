/*
 * Names a manager by id and keeps the search type as enum text set through setSearchType.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiOrganizationalHierarchy
{
    public long managerId;
    public String searchType;

    /**
     * Stores value.toString(); null throws NullPointerException.
     */
    public void setSearchType(DsApiEnums.OrganizationalSearchTypeEnum value)
    {
        this.searchType = value.toString();
    }
}
