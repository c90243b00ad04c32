/*
 * Holds two string lists, days and times, each null until assigned.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiUserScheduleSettings {
    public ArrayList<String> days;
    public ArrayList<String> times;
}
