/*
 * Holds a token string together with its expiration Date.
 */
package com.garlevio.dsapi.v1.type;

import java.util.Date;

public class DsApiUserShortToken {
    public Date expiration;
    public String token;
}
