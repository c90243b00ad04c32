package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.MainActivity;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.android.voicestorm.login.LoginActivity;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's path from its launcher: a fresh install logs in with a seeded user's email and
 * password and lands on the home feed; started again, it goes straight home. A member who must
 * accept the community's usage policy sees it first.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    @BeforeClass
    public static void start() throws Exception {
        LoggedInSession.startServer();
    }

    @AfterClass
    public static void stop() {
        LoggedInSession.stopServer();
    }

    @Test
    public void logsInShowsTheFeedAndStartsAgainAtHome() throws Exception {
        Activity login = LoggedInSession.next(LoggedInSession.launcher());
        assertEquals(LoginActivity.class, login.getClass());

        assertNotNull(LoggedInSession.logIn((FragmentActivity) login, "bob@northwind.example", "bob-pass"));
        Activity main = LoggedInSession.next(login);
        assertEquals(MainActivity.class, main.getClass());
        Activity home = LoggedInSession.next(main);
        assertEquals(HomeActivity.class, home.getClass());
        // the feed opens on the first category, News, and shows its posts
        LoggedInSession.waitForTexts(home, "Welcome to Northwind", "Quarterly results");

        // a new process keeps only what was stored
        DsApiSession.getInstance().clear();
        DsApiConfig.getInstance().clear();
        DataStore.clear();
        assertEquals(HomeActivity.class, LoggedInSession.next(LoggedInSession.launcher()).getClass());
        // one that brings the home screen back from its saved state goes home through the launcher's activity
        LoggedInSession.waitForTexts(LoggedInSession.next(LoggedInSession.next(LoggedInSession.restartAt(home))), "Welcome to Northwind");
    }

    @Test
    public void memberWhoMustAcceptTheUsagePolicyAcceptsItAndGoesHome() throws Exception {
        LoggedInSession.as("eve@southwind.example");
        Activity main = LoggedInSession.launcher();
        Activity gate = LoggedInSession.next(main);
        assertEquals(MUCActivity.class, gate.getClass());
        assertTrue(LoggedInSession.textOf(gate).contains("Usage policy of Southwind"));

        LoggedInSession.tap(LoggedInSession.findText(gate, gate.getString(R.string.muc_accept)));
        LoggedInSession.returnTo(main, gate);
        assertEquals(HomeActivity.class, LoggedInSession.next(main).getClass());
    }
}
