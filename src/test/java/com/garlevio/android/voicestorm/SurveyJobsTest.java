/*
 * Drives the app from the home screen to a survey broadcast, through its two questions, and back,
 * then checks that the question screen, the API and both earlier screens all treat the survey as
 * completed. The server is shared by the whole class, and the test logs in with
 * LoggedInSession.home. Each screen a tap opens is picked up with LoggedInSession.next. answer is
 * called once per question, in the order the questions appear, because each call waits for Next to
 * be enabled again before the next option is looked up.
 */
package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.dsapi.v1.ApiCalls;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** A member opens the survey that was sent as a broadcast, answers its questions and completes it. */
@RunWith(RobolectricTestRunner.class)
public class SurveyJobsTest {
    /**
     * One server serves every test of the class: it is started before the first test and stopped
     * after the last.
     */
    @BeforeClass
    public static void start() throws Exception {
        LoggedInSession.startServer();
    }

    @AfterClass
    public static void stop() {
        LoggedInSession.stopServer();
    }

    /** Picks the option on the question shown and clicks Next; waits until the answer is sent. */
    private static void answer(Activity questions, String option) {
        // Next is looked up before the taps so that the wait below watches the very button that
        // was tapped.
        View next = questions.findViewById(R.id.survey_button_next);
        LoggedInSession.tap(LoggedInSession.findText(questions, option));
        LoggedInSession.tap(next);
        LoggedInSession.await(next::isEnabled);
    }

    @Test
    public void surveyOpenedFromItsBroadcastAndAnsweredIsCompleted() throws Exception {
        HomeActivity home = LoggedInSession.home("bob");
        // Selects the tab at index 1 by tapping the parent of its custom view, which holds the
        // whole tab; that tab is expected to list the broadcast.
        LoggedInSession.tap((View) home.getTabLayout().getTabAt(1).getCustomView().getParent());
        LoggedInSession.waitForTexts(home, "Ann Archer sent a survey");
        LoggedInSession.tap(LoggedInSession.row(LoggedInSession.findText(home, "Ann Archer sent a survey")));
        Activity detail = LoggedInSession.next(home);
        LoggedInSession.waitForTexts(detail, "Start survey");
        LoggedInSession.tap(LoggedInSession.findText(detail, "Start survey"));
        Activity questions = LoggedInSession.next(detail);

        LoggedInSession.waitForTexts(questions, "How often do you share our news?", "Where do you share it?");
        answer(questions, "Weekly");
        answer(questions, "LinkedIn");
        // After the second answer the question screen finishes itself with RESULT_OK, and the API
        // must then report a userCompleteDate for the survey.
        LoggedInSession.await(questions::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(questions).getResultCode());
        assertNotNull(ApiCalls.getSurveys(1, true, null).result.userCompleteDate);
        // Back on the detail screen the button text changes to "Edit your answers", and the home
        // list must update its row to the same text.
        LoggedInSession.returnTo(detail, questions);
        LoggedInSession.waitForTexts(detail, "Edit your answers");
        LoggedInSession.waitForTexts(home, "Edit your answers");
    }
}
