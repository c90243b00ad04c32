/*
 * Wraps the list of scheduled shares as a single object.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiScheduledShares
{
    public ArrayList<DsApiScheduledShare> shares;
}
