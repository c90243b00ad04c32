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
        SignedIn.startServer();
    }

    @AfterClass
    public static void stop() {
        SignedIn.stopServer();
    }

    @Test
    public void allLeaderboardsListTheCommunityBoard() throws Exception {
        SignedIn.as("bob");
        Activity screen = SignedIn.start(Destination.AllLeaderboards, null);

        SignedIn.await(() -> SignedIn.textOf(screen).contains("Points"));
    }

    @Test
    public void leaderboardRanksMembersByPoints() throws Exception {
        SignedIn.as("bob");
        Bundle extras = new Bundle();
        extras.putLong("com.garlevio.android.voicestorm.LeaderboardId", 1);
        Activity screen = SignedIn.start(Destination.Leaderboard, extras);

        SignedIn.await(() -> SignedIn.textOf(screen).matches("(?s).*#1\nAnn Archer\n300\n#2\nBob Baker\n200.*"));
    }
}
