/*
 * Checks, from a logged-in home screen, that each menu entry starts its own screen. It also checks
 * that About shows the community text from the server, and that logging out leads to log-in on the
 * next start. The same home screen makes every pick. LoggedInSession.next starts each screen from
 * the intent that home sent, and ends home only when home is finishing.
 */
package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.DivisionsActivity;
import com.garlevio.android.voicestorm.activity.AboutDialogFragment;
import com.garlevio.android.voicestorm.activity.LanguageActivity;
import com.garlevio.android.voicestorm.contacts.ContactsActivity;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.android.voicestorm.leaderboard.AllLeaderboardsActivity;
import com.garlevio.android.voicestorm.login.LoginActivity;
import com.garlevio.android.voicestorm.messaging.MessageActivity;
import com.garlevio.android.voicestorm.notification.NotificationSettingsActivity;
import com.garlevio.android.voicestorm.profile.ProfileActivity;
import com.garlevio.android.voicestorm.submit.SubmittedActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen's menu: the way to the screens that its tabs don't hold, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuJobsTest {
    @BeforeClass
    public static void start() throws Exception {
        LoggedInSession.startServer();
    }

    @AfterClass
    public static void stop() {
        LoggedInSession.stopServer();
    }

    @Test
    public void eachMenuEntryOpensItsScreen() throws Exception {
        HomeActivity home = LoggedInSession.home("bob");
        // Pairs of menu item id and the screen class it should start. Each is picked on the same
        // home screen in turn.
        Object[][] entries = {
                {R.id.menu_home_profile, ProfileActivity.class},
                {R.id.menu_home_leaderboards, AllLeaderboardsActivity.class},
                {R.id.menu_home_submitted, SubmittedActivity.class},
                {R.id.menu_home_messages, MessageActivity.class},
                {R.id.menu_home_notification_settings, NotificationSettingsActivity.class},
                {R.id.menu_home_invite, ContactsActivity.class},
                {R.id.menu_home_language, LanguageActivity.class},
                {R.id.menu_home_divisions, DivisionsActivity.class},
        };
        for (Object[] entry : entries) {
            LoggedInSession.pickMenuItem(home, (Integer) entry[0]);
            Activity screen = LoggedInSession.next(home);
            assertEquals(entry[1], screen.getClass());
            // Waiting for the screen's title shows it was drawn and stayed unchanged for half a
            // second.
            LoggedInSession.waitForTexts(screen, screen.getTitle().toString());
        }

        // About opens a dialog fragment, not a screen, so it is awaited in home's fragment
        // manager.
        LoggedInSession.pickMenuItem(home, R.id.menu_home_about);
        LoggedInSession.await(() -> home.getSupportFragmentManager().findFragmentByTag(AboutDialogFragment.FRAGMENT_TAG) != null);
        View about = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(AboutDialogFragment.FRAGMENT_TAG))
                .getDialog().getWindow().getDecorView();
        // The about text arrives after the dialog shows, so it is polled until it matches.
        LoggedInSession.await(() -> "Northwind's advocacy community.".equals(((TextView) about.findViewById(R.id.about_page)).getText().toString()));
    }

    @Test
    public void logOutFromHomeLeadsToLogInOnTheNextStart() throws Exception {
        HomeActivity home = LoggedInSession.home("bob");
        LoggedInSession.pickMenuItem(home, R.id.menu_home_logout);
        // Logging out starts one screen, which in turn starts another; the test only requires that
        // one is started.
        Activity logout = LoggedInSession.next(home);
        assertNotNull(LoggedInSession.next(logout));

        // A fresh launch after log-out, with no session left, ends at the log-in screen.
        assertEquals(LoginActivity.class, LoggedInSession.next(LoggedInSession.launcher()).getClass());
    }
}
