package com.garlevio.dsapi.v1.type;

import java.util.HashMap;

/**
 * Any field added here also needs matching write and read steps in DsApiTypeAheadResult$$Parcelable,
 * or it is lost when parcelled.
 */
public class DsApiTypeAheadResult
{
    public String id;
    public String name;
    public String email;
    public HashMap<String, DsApiImageInfo> images;
    public String type;

    /**
     * Null or unmatched type text yields null, never an exception.
     */
    public DsApiEnums.SearchRequestType getType()
    {
        DsApiEnums.SearchRequestType value = null;
        try
        {
            value = DsApiEnums.SearchRequestType.valueOf(this.type);
        }
        catch(Exception e)
        {
        }
        return value;
    }
}
