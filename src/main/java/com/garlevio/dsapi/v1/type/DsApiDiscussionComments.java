/*
 * One page of discussion comments with paging links and id cursors.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiDiscussionComments
{
    public String nextUrl;
    public String prevUrl;
    public DsApiCursors cursors;
    public ArrayList<DsApiDiscussionComment> comments;
}
