/*
 * Holds a single suggested time as a string.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiUserSuggestedShareTime {
    public String suggestedTime;
}
