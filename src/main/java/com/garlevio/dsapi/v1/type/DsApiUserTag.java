/*
 * Holds a tag as a pair of strings, a name and a value.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiUserTag {
    public String name;
    public String value;
}
