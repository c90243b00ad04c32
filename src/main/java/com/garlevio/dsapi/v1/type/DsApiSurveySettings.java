/*
 * Holds survey settings: anonymity, editing after completion, points awarded and the end date.
 */
package com.garlevio.dsapi.v1.type;

import java.util.Date;

public class DsApiSurveySettings
{
    public boolean isAnonymous;
    public boolean isEditableAfterComplete;
    public int pointsAwarded;
    public Date surveyEndDate;
}
