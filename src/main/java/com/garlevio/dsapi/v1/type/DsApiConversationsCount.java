/*
 * Wraps a single total count of conversations in one field.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiConversationsCount
{
    public int total;
}
