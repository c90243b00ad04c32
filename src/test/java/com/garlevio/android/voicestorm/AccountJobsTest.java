/*
 * Drives the app under Robolectric through LoggedInSession's screen and tap helpers, against a
 * server started once before the class and stopped after it. One test walks from the usage terms
 * prompt through Decline and then Log out, and checks that LogoutActivity is started next. The
 * other logs out from cat's home screen, goes back through the up button on the login screen's
 * toolbar, taps the stored community's entry and checks the login intent that results.
 */
package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.accounts.LogoutActivity;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.android.voicestorm.login.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The usage terms gate that leads to logging out, and the account stored after logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @BeforeClass
    public static void start() throws Exception {
        LoggedInSession.startServer();
    }

    @AfterClass
    public static void stop() {
        LoggedInSession.stopServer();
    }

    @Test
    public void decliningTheUsageTermsLogsOut() throws Exception {
        LoggedInSession.as("eve@southwind.example");
        Activity screen = LoggedInSession.next(LoggedInSession.launcher());
        LoggedInSession.waitForTexts(screen, "Decline");
        LoggedInSession.tap(LoggedInSession.findText(screen, "Decline"));
        LoggedInSession.await(() -> LoggedInSession.textOf(screen).contains("Log out"));
        LoggedInSession.tap(LoggedInSession.findText(screen, "Log out"));

        // getNextStartedActivity returns the intent the screen started, so the check is on the
        // launched intent's target class.
        assertEquals(LogoutActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedAccountLogsInToItsCommunity() throws Exception {
        HomeActivity home = LoggedInSession.home("cat");
        LoggedInSession.pickMenuItem(home, R.id.menu_home_logout);
        LoggedInSession.next(LoggedInSession.next(home));
        AppCompatActivity loginScreen = (AppCompatActivity) LoggedInSession.next(LoggedInSession.launcher());
        Toolbar bar = (Toolbar) LoggedInSession.find(loginScreen.getWindow().getDecorView(), Toolbar.class::isInstance);
        // A one-slot array lets the lambda below keep the button it finds, since a captured local
        // must be effectively final.
        View[] up = new View[1];
        // The up button is taken to be the toolbar's shown ImageButton; waiting for it to be shown
        // keeps the tap off a hidden one.
        LoggedInSession.await(() -> (up[0] = LoggedInSession.find(bar, v -> v instanceof ImageButton && v.isShown())) != null);
        LoggedInSession.tap(up[0]);
        Activity screen = LoggedInSession.next(loginScreen);
        LoggedInSession.waitForTexts(screen, "Log in to Northwind");
        LoggedInSession.tap(LoggedInSession.findText(screen, "Log in to Northwind"));

        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Reading with a default of 0 makes a missing SphereId extra fail the check against 1.
        assertEquals(1, login.getLongExtra("com.garlevio.android.voicestorm.SphereId", 0));
    }
}
