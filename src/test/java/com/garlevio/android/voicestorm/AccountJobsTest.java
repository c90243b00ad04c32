package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garlevio.android.voicestorm.accounts.LogoutActivity;
import com.garlevio.android.voicestorm.activity.ActivityNavigator.Destination;
import com.garlevio.android.voicestorm.activity.MainActivity;
import com.garlevio.android.voicestorm.login.LoginActivity;
import com.garlevio.dsapi.v1.session.DsApiHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Logging out, the usage terms gate that leads to it, and the stored account. */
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
    public void logoutForgetsTheStoredLogIn() throws Exception {
        LoggedInSession.as("bob");
        Activity screen = LoggedInSession.start(Destination.Logout, null);

        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(DsApiHelper.LOGIN_ERROR_NO_CREDENTIALS, DsApiHelper.resolveLoginState(screen));
    }

    @Test
    public void decliningTheUsageTermsLogsOut() throws Exception {
        LoggedInSession.as("eve@southwind.example");
        Activity screen = LoggedInSession.next(LoggedInSession.launcher());
        LoggedInSession.findText(screen, "Decline").performClick();
        LoggedInSession.await(() -> LoggedInSession.textOf(screen).contains("Log out"));
        LoggedInSession.findText(screen, "Log out").performClick();

        assertEquals(LogoutActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedAccountLogsInToItsCommunity() throws Exception {
        LoggedInSession.as("cat");
        Activity screen = LoggedInSession.start(Destination.Accounts, null);
        LoggedInSession.findText(screen, "Log in to Northwind").performClick();

        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getLongExtra("com.garlevio.android.voicestorm.SphereId", 0));
    }
}
