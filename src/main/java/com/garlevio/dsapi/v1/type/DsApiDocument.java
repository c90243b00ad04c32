/*
 * A document URL paired with an expiration date.
 */
package com.garlevio.dsapi.v1.type;

import java.util.Date;

public class DsApiDocument
{
    public Date expirationDate;
    public String url;
}
