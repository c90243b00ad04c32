/*
 * Holds one imported contact with its name, email and result text, which getResult maps to the
 * enum.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiPrivateMobileContactImport
{
    public String email;
    public String firstName;
    public String lastName;
    public String result;

    /**
     * Null or unmatched result text yields null, never an exception.
     */
    public DsApiEnums.MergedContactResultEnum getResult()
    {
        DsApiEnums.MergedContactResultEnum value = null;
        try
        {
            // Matching is exact and case-sensitive on constant names.
            value = DsApiEnums.MergedContactResultEnum.valueOf(this.result);
        }
        catch(Exception e)
        {
        }
        return value;
    }
}
