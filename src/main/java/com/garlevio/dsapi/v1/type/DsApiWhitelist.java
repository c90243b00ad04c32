/*
 * Holds a list of email strings with next and total integers.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiWhitelist {
    public int next;
    public ArrayList<String> emails;
    public int total;
}
