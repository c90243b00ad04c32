/*
 * Robolectric tests that drive the profile, divisions and language screens through
 * LoggedInSession, then read the user back through ApiCalls to check that each change reached the
 * server. The server is started once before the first test and stopped after the last, so all
 * three tests share one server and its data. Each test opens its screen through open, which logs
 * in and picks an item from the home screen's menu. Every check waits with LoggedInSession.await
 * instead of asserting at once, because screens load and saves finish asynchronously.
 */
package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dolby.share.R;
import com.garlevio.dsapi.v1.ApiCalls;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The member's profile, divisions and language, each changed and saved. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Because the server lives for the whole class, an edit saved by one test stays visible to the
     * tests that run after it.
     */
    @BeforeClass
    public static void start() throws Exception {
        LoggedInSession.startServer();
    }

    @AfterClass
    public static void stop() {
        LoggedInSession.stopServer();
    }

    @Test
    public void editedNameIsSavedAndShown() throws Exception {
        Activity screen = open("cat", R.id.menu_home_profile);
        LoggedInSession.await(() -> LoggedInSession.textOf(screen).contains("Cat Carter"));

        LoggedInSession.pickMenuItem(screen, R.id.menu_profile_edit);
        // The edit form appears only after the menu pick, so this waits for at least two visible
        // fields; the first one in view-tree order is then treated as the first-name field.
        LoggedInSession.await(() -> edits(screen).size() >= 2);
        edits(screen).get(0).setText("Catherine");
        LoggedInSession.pickMenuItem(screen, R.id.menu_profile_done);

        // The server copy is checked before the screen; the screen shows first and last name
        // joined, as in "Catherine Carter".
        LoggedInSession.await(() -> "Catherine".equals(ApiCalls.getUser(3).result.firstName));
        LoggedInSession.await(() -> LoggedInSession.textOf(screen).contains("Catherine Carter"));
    }

    @Test
    public void chosenDivisionIsSaved() throws Exception {
        Activity screen = open("bob", R.id.menu_home_divisions);
        LoggedInSession.await(() -> LoggedInSession.textOf(screen).contains("Engineering"));
        // The edit item carries an action view, so that view is tapped directly rather than picked
        // through pickMenuItem; the same view is tapped once to enter editing and once to leave
        // it.
        View edit = shadowOf(screen).getOptionsMenu().findItem(R.id.menu_divisions_edit).getActionView();
        LoggedInSession.tap(edit);
        // The label sits inside its row, so the parent is taken; its second child is read below as
        // the row's checkbox.
        ViewGroup row = (ViewGroup) LoggedInSession.findText(screen, "Engineering").getParent();
        LoggedInSession.tap(row);
        LoggedInSession.tap(edit);

        LoggedInSession.await(() -> ApiCalls.getUser(3).result.divisionIds.contains(2L));
        // Requires the box to be both ticked and on screen once editing has ended.
        LoggedInSession.await(() -> ((CheckBox) row.getChildAt(1)).isChecked() && row.getChildAt(1).isShown());
    }

    @Test
    public void chosenLanguageIsSaved() throws Exception {
        Activity screen = open("bob", R.id.menu_home_language);
        LoggedInSession.tap(screen.findViewById(R.id.fragment_language_spinner));
        // A one-element array lets the lambda store the view it finds, since a local captured by a
        // lambda must be effectively final.
        View[] german = new View[1];
        // The language list is a popup window outside the activity's views, so it is searched
        // through the latest popup; a height above 0 means it has been laid out and the tap can
        // land.
        LoggedInSession.await(() -> (german[0] = LoggedInSession.findText(shadowOf(screen.getApplication()).getLatestPopupWindow()
                .getContentView(), "German - Deutsch")) != null && german[0].getHeight() > 0);
        LoggedInSession.tap(german[0]);
        LoggedInSession.tap(screen.findViewById(R.id.fragment_language_save_btn));

        LoggedInSession.await(() -> "de".equals(ApiCalls.getUser(3).result.primaryLanguage));
    }

    /** Logs in and opens the screen from the home screen's menu. */
    private static Activity open(String name, int menuItem) throws Exception {
        Activity home = LoggedInSession.home(name);
        LoggedInSession.pickMenuItem(home, menuItem);
        return LoggedInSession.next(home);
    }

    private static ArrayList<EditText> edits(Activity screen) {
        ArrayList<EditText> edits = new ArrayList<>();
        collect(screen.findViewById(R.id.container), edits);
        return edits;
    }

    /**
     * Depth-first walk: a shown EditText is added and not descended into, hidden EditTexts are
     * skipped, and any other ViewGroup is searched child by child, so edits returns only fields a
     * user could type into.
     */
    private static void collect(View view, ArrayList<EditText> edits) {
        if (view instanceof EditText && view.isShown()) {
            edits.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), edits);
            }
        }
    }
}
