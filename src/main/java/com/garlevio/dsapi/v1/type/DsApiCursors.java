/*
 * Before and after id cursors for paging; both are zero until assigned.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiCursors
{
    public long beforeId;
    public long afterId;
}
