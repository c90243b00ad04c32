/*
 * Holds a list of user point records together with next and total integers.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiUserPoints {
    public int next;
    public ArrayList<DsApiUserPoint> points;
    public int total;
}
