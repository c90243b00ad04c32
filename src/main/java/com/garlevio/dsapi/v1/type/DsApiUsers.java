/*
 * Holds a list of DsApiUser objects with next and total integers.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiUsers {
    public int next;
    public int total;
    public ArrayList<DsApiUser> users;
}
