/*
 * Newsletter record with id, title and content strings.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiNewsletter
{
    public String newsletterId;
    public String content;
    public String title;
}
