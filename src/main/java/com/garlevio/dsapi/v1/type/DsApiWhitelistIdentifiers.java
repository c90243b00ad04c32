/*
 * Holds a long id paired with a string value.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiWhitelistIdentifiers {
    public long id;

    public String value;
}
