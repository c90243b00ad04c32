/*
 * Wraps type-ahead results as a single list.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiTypeAhead
{
    public ArrayList<DsApiTypeAheadResult> results;
}
