/*
 * Tests the leaderboards reached from the home menu. Points are earned first through direct API
 * calls, a share or a comment, so the server has counted them before the screens load. The first
 * test checks the member's row, show more, and a pull to refresh that picks up a second share. The
 * second opens one leaderboard and switches its metric through the spinner. pull fakes the drag
 * gesture and ends the spinner's animation itself.
 */
package com.garlevio.android.voicestorm;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.dsapi.v1.ApiCalls;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    /**
     * Picks the menu entry on home and returns the screen it started.
     */
    private static Activity allLeaderboards(HomeActivity home) {
        LoggedInSession.pickMenuItem(home, R.id.menu_home_leaderboards);
        return LoggedInSession.next(home);
    }

    /**
     * Pulls the screen's list down from near its top, as a user does to refresh it. Robolectric runs
     * the spinner's animation but does not end it on the spinner as a drawn frame does, and that end
     * starts the refresh: it is called here.
     */
    private static void pull(Activity screen) throws Exception {
        ViewGroup list = (ViewGroup) LoggedInSession.find(screen.getWindow().getDecorView(), v -> v instanceof SwipeRefreshLayout);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // The drag starts 10 px below the list's top at its horizontal centre. Ten moves of 30 px,
        // 10 ms apart, end 300 px lower, and the up event comes at 110 ms.
        float x = at[0] + list.getWidth() / 2f, y = at[1] + 10;
        long time = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, y + step * 30, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x, y + 300, 0));
        // onAnimationEnd is protected in View, hence the reflection. It is called on the list's
        // direct ImageView child, the refresh spinner.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(LoggedInSession.find(list, v -> v instanceof ImageView && v.getParent() == list));
    }

    @Test
    public void leaderboardRowShowsMyRankAndPointsAfterSharingAndShowMoreTheRest() throws Exception {
        HomeActivity home = LoggedInSession.home("bob");
        ApiCalls.postPostShare("1000", null, null, null, null, null, List.of(20L), "Worth a read", null, null, null, null);
        Activity screen = allLeaderboards(home);

        // After one share the Points row reads rank 1 and 10 points, as consecutive texts.
        LoggedInSession.await(() -> LoggedInSession.textOf(screen).contains("Points\n1\n10"));
        ViewGroup boards = screen.findViewById(R.id.all_leaderboards_table);
        // Five rows show at first; show more adds one, which is awaited before the table's last
        // texts are checked.
        assertEquals(5, boards.getChildCount());
        View more = LoggedInSession.findText(screen, screen.getString(R.string.all_leaderboards_show_more));
        LoggedInSession.tap(more);
        LoggedInSession.await(() -> boards.getChildCount() == 6);
        assertTrue(LoggedInSession.textOf(screen).endsWith("Sales\n1\n10\nEngineering"));

        // A second share brings the points to 20, which the screen shows only after the pull.
        ApiCalls.postPostShare("1000", null, null, null, null, null, List.of(20L), "Worth another read", null, null, null, null);
        pull(screen);
        LoggedInSession.await(() -> LoggedInSession.textOf(screen).contains("Points\n1\n20"));
    }

    @Test
    public void leaderboardShowsItsNameAndTheMembersPoints() throws Exception {
        HomeActivity home = LoggedInSession.home("cat");
        ApiCalls.createComment("1000", "Great news", null, null, null, null, null, null);
        Activity boards = allLeaderboards(home);
        // The table fills in later, so the Points label is awaited before its parent row is tapped
        // to open that leaderboard.
        LoggedInSession.await(() -> LoggedInSession.findText(boards, "Points") != null);
        LoggedInSession.tap((View) LoggedInSession.findText(boards, "Points").getParent());
        Activity screen = LoggedInSession.next(boards);

        LoggedInSession.waitForTexts(screen, "Points", "My standing");
        // The member's name followed by 5 is the standing earned by the comment.
        LoggedInSession.await(() -> LoggedInSession.textOf(screen).contains("Cat Carter\n5"));

        LoggedInSession.tap(LoggedInSession.find(screen.getWindow().getDecorView(), v -> v instanceof Spinner));
        View[] shares = new View[1];
        // The spinner's entries show in the latest popup window. Shares is awaited until it has a
        // height, since tap requires a size.
        LoggedInSession.await(() -> (shares[0] = LoggedInSession.findText(shadowOf(screen.getApplication()).getLatestPopupWindow()
                .getContentView(), "Shares")) != null && shares[0].getHeight() > 0);
        LoggedInSession.tap(shares[0]);
        // After switching to Shares, the header changes and the comment's 5 points no longer show.
        LoggedInSession.await(() -> LoggedInSession.textOf(screen).startsWith("Shares")
                && !LoggedInSession.textOf(screen).contains("Cat Carter\n5"));
    }
}
