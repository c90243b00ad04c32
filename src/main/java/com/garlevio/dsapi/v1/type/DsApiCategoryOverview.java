/*
 * A slim category reference holding an id, a name and a parent category id.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiCategoryOverview
{
    public long id;
    public String name;
    public long parentCategoryId;
}
