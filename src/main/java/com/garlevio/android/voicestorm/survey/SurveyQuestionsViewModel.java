package com.garlevio.android.voicestorm.survey;

public class SurveyQuestionsViewModel {
}
