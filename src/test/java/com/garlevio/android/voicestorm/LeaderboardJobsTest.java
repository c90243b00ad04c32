package com.garlevio.android.voicestorm;

import android.app.Activity;
import android.os.Bundle;

import com.garlevio.android.voicestorm.activity.ActivityNavigator.Destination;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The leaderboards and one leaderboard's rankings. */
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

    @Test
    public void allLeaderboardsListTheCommunityBoard() throws Exception {
        LoggedInSession.as("bob");
        Activity screen = LoggedInSession.start(Destination.AllLeaderboards, null);

        LoggedInSession.await(() -> LoggedInSession.textOf(screen).contains("Points"));
    }

    @Test
    public void leaderboardRanksMembersByPoints() throws Exception {
        LoggedInSession.as("bob");
        Bundle extras = new Bundle();
        extras.putLong("com.garlevio.android.voicestorm.LeaderboardId", 1);
        Activity screen = LoggedInSession.start(Destination.Leaderboard, extras);

        LoggedInSession.await(() -> LoggedInSession.textOf(screen).matches("(?s).*#1\nAnn Archer\n300\n#2\nBob Baker\n200.*"));
    }
}
