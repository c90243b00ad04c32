/*
 * Wraps a plain list of posts as a single object.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiPosts
{
    public ArrayList<DsApiPost> posts;
}
