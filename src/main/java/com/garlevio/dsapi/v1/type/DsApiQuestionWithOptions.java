/*
 * Holds a survey question with its id, text, options and raw type text, which getType converts to
 * the enum.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

public class DsApiQuestionWithOptions
{
    public long id;
    public String type;
    public String text;
    public ArrayList<DsApiQuestionOption> options;

    /**
     * Null or unmatched type text yields null, never an exception.
     */
    public DsApiEnums.SurveyQuestionTypeEnum getType()
    {
        DsApiEnums.SurveyQuestionTypeEnum value = null;
        try
        {
            // Only an exact, case-sensitive constant name gives a non-null result.
            value = DsApiEnums.SurveyQuestionTypeEnum.valueOf(this.type);
        }
        catch(Exception e)
        {
        }
        return value;
    }
}
