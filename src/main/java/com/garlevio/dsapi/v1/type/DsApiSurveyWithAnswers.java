/*
 * Holds a survey with its keyed images, settings, question list, the user's completion date and
 * raw status text, which getStatus converts to the enum.
 */
package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DsApiSurveyWithAnswers
{
    public long surveyId;
    public String title;
    public String description;
    public HashMap<String, DsApiImageInfo> images;
    public int questionCount;
    public DsApiSurveySettings settings;
    public Date userCompleteDate;
    public String status;
    public ArrayList<DsApiQuestionWithOptions> questions;

    /**
     * Null or unmatched status text yields null, never an exception.
     */
    public DsApiEnums.SurveyStatusEnum getStatus()
    {
        DsApiEnums.SurveyStatusEnum value = null;
        try
        {
            // valueOf accepts only exact, case-sensitive constant names, so any other text falls
            // into the empty catch.
            value = DsApiEnums.SurveyStatusEnum.valueOf(this.status);
        }
        catch(Exception e)
        {
        }
        return value;
    }
}
