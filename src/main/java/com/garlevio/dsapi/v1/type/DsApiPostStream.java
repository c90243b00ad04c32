/*
 * Holds the ordered list of posts belonging to one post stream.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiPostStream
{
    public ArrayList<DsApiPost> posts;
}
