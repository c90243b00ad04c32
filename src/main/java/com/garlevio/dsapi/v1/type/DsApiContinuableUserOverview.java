/*
 * Pairs one page of user overviews with next and previous links and cursors.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiContinuableUserOverview
{
    public String nextUrl;

    public String prevUrl;

    public DsApiCursors cursors;

    public ArrayList<DsApiUserOverview> users;


}
