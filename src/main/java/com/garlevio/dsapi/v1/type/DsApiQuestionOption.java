/*
 * Holds one question option as a numeric id and its text.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiQuestionOption
{
    public long id;
    public String text;
}
