package com.garlevio.android.voicestorm;

import android.app.Activity;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.dsapi.v1.ApiCalls;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The leaderboards and one leaderboard's rankings, reached from the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardJobsTest {
    @BeforeClass
    public static void start() throws Exception {
        LoggedInSession.startServer();
    }

    @AfterClass
    public static void stop() {
        LoggedInSession.stopServer();
    }

    private static Activity allLeaderboards() {
        HomeActivity home = LoggedInSession.next(LoggedInSession.launcher());
        LoggedInSession.pickMenuItem(home, R.id.menu_home_leaderboards);
        return LoggedInSession.next(home);
    }

    @Test
    public void leaderboardRowShowsMyRankAndPointsAfterSharing() throws Exception {
        LoggedInSession.as("bob");
        ApiCalls.postPostShare("1000", null, null, null, null, null, List.of(20L), "Worth a read", null, null, null, null);
        Activity screen = allLeaderboards();

        LoggedInSession.await(() -> LoggedInSession.textOf(screen).contains("Points\n1\n10"));
    }

    @Test
    public void leaderboardShowsItsNameAndTheMembersPoints() throws Exception {
        LoggedInSession.as("cat");
        ApiCalls.createComment("1000", "Great news", null, null, null, null, null, null);
        Activity boards = allLeaderboards();
        LoggedInSession.await(() -> LoggedInSession.findText(boards, "Points") != null);
        LoggedInSession.tap((android.view.View) LoggedInSession.findText(boards, "Points").getParent());
        Activity screen = LoggedInSession.next(boards);

        LoggedInSession.waitForTexts(screen, "Points", "My standing");
        LoggedInSession.await(() -> LoggedInSession.textOf(screen).contains("Cat Carter\n5"));
    }
}
