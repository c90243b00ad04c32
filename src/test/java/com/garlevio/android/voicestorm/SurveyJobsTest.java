package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.ActivityNavigator.Destination;
import com.garlevio.android.voicestorm.survey.SurveyQuestionsActivity;
import com.garlevio.dsapi.v1.ApiCalls;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** A member answers a survey's question and completes it. */
@RunWith(RobolectricTestRunner.class)
public class SurveyJobsTest {
    @BeforeClass
    public static void start() throws Exception {
        LoggedInSession.startServer();
    }

    @AfterClass
    public static void stop() {
        LoggedInSession.stopServer();
    }

    @Test
    public void welcomeStartsTheSurveyQuestions() throws Exception {
        LoggedInSession.as("cat");
        Bundle extras = new Bundle();
        extras.putLong("com.garlevio.android.voicestorm.SurveyId", 1);
        Activity screen = LoggedInSession.start(Destination.SurveyWelcome, extras);
        LoggedInSession.await(() -> LoggedInSession.textOf(screen).contains("Team survey"));
        LoggedInSession.findText(screen, "Start survey").performClick();

        Intent questions = shadowOf(screen).getNextStartedActivity();
        assertEquals(SurveyQuestionsActivity.class.getName(), questions.getComponent().getClassName());
        assertEquals(1, questions.getLongExtra("com.garlevio.android.voicestorm.SurveyId", 0));
    }

    @Test
    public void answeredSurveyIsCompleted() throws Exception {
        LoggedInSession.as("bob");
        Bundle extras = new Bundle();
        extras.putLong("com.garlevio.android.voicestorm.SurveyId", 1);
        extras.putString("com.garlevio.android.voicestorm.VerifyCode", Destination.Notifications.toString());
        Activity screen = LoggedInSession.start(Destination.SurveyQuestion, extras);
        LoggedInSession.await(() -> LoggedInSession.textOf(screen).contains("How often do you share our news?"));

        LoggedInSession.findText(screen, "Weekly").performClick();
        screen.findViewById(R.id.survey_button_next).performClick();

        LoggedInSession.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNotNull(ApiCalls.getSurveys(1, true, null).result.userCompleteDate);
    }
}
