package com.garlevio.android.voicestorm;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.dsapi.v1.ApiCalls;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    private static Activity allLeaderboards(HomeActivity home) {
        LoggedInSession.pickMenuItem(home, R.id.menu_home_leaderboards);
        return LoggedInSession.next(home);
    }

    @Test
    public void leaderboardRowShowsMyRankAndPointsAfterSharingAndShowMoreTheRest() throws Exception {
        HomeActivity home = LoggedInSession.home("bob");
        ApiCalls.postPostShare("1000", null, null, null, null, null, List.of(20L), "Worth a read", null, null, null, null);
        Activity screen = allLeaderboards(home);

        LoggedInSession.await(() -> LoggedInSession.textOf(screen).contains("Points\n1\n10"));
        ViewGroup boards = screen.findViewById(R.id.all_leaderboards_table);
        assertEquals(5, boards.getChildCount());
        View more = LoggedInSession.findText(screen, screen.getString(R.string.all_leaderboards_show_more));
        LoggedInSession.tap(more);
        LoggedInSession.await(() -> boards.getChildCount() == 6);
        assertTrue(LoggedInSession.textOf(screen).endsWith("Sales\n1\n10\nEngineering"));
    }

    @Test
    public void leaderboardShowsItsNameAndTheMembersPoints() throws Exception {
        HomeActivity home = LoggedInSession.home("cat");
        ApiCalls.createComment("1000", "Great news", null, null, null, null, null, null);
        Activity boards = allLeaderboards(home);
        LoggedInSession.await(() -> LoggedInSession.findText(boards, "Points") != null);
        LoggedInSession.tap((View) LoggedInSession.findText(boards, "Points").getParent());
        Activity screen = LoggedInSession.next(boards);

        LoggedInSession.waitForTexts(screen, "Points", "My standing");
        LoggedInSession.await(() -> LoggedInSession.textOf(screen).contains("Cat Carter\n5"));
    }
}
