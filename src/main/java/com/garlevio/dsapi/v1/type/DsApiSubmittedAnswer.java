/*
 * Holds one answer as a chosen option id plus free text.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiSubmittedAnswer
{
    public long optionId;
    public String freeFormText;
}
