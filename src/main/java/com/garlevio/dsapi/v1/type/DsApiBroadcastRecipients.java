/*
 * The recipient summary of a broadcast: a total, the org-hierarchy manager, and the hierarchy type
 * as text that getOrgHierarchyType maps to an enum.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiBroadcastRecipients
{
    public DsApiUserOverview orgHierarchyManager;
    public long total;
    public String orgHierarchyType;

    /**
     * Null or unmatched orgHierarchyType text yields null, never an exception.
     */
    public DsApiEnums.OrganizationalSearchTypeEnum getOrgHierarchyType()
    {
        DsApiEnums.OrganizationalSearchTypeEnum value = null;
        try
        {
            // Only the exact names DirectReports, ExtendedReports or FullOrganization give a value
            // here.
            value = DsApiEnums.OrganizationalSearchTypeEnum.valueOf(this.orgHierarchyType);
        }
        catch(Exception e)
        {
        }
        return value;
    }
}
