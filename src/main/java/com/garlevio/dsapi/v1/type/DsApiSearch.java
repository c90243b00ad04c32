/*
 * Holds search results as a list of posts.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiSearch
{
    public ArrayList<DsApiPost> results;
}
