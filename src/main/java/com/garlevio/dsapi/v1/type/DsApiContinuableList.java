/*
 * Holds paging links and id cursors for a continuable list; fields only.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiContinuableList
{
    public String nextUrl;

    public String prevUrl;

    public DsApiCursors cursors;
}
