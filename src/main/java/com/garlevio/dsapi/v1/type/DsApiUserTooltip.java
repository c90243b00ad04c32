/*
 * Holds a list of user strings and a long total count.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiUserTooltip {
    public long total;
    public ArrayList<String> users;
}
