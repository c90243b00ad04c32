/*
 * Exercises the home screen's Notifications tab against the local server. Notifications are
 * created through ApiCalls as one member, and the app is then opened as another. The list, its
 * paging, the tab's unread badge and the notification settings screen are each checked first in
 * the UI and then on the server. notificationsTab is shared by two tests: it opens the tab and
 * hands back the list's RecyclerView once its fragment exists.
 */
package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.android.voicestorm.notification.NotificationFragment;
import com.garlevio.android.voicestorm.viewpost.ViewPostFullActivity;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiUserNotificationsPrioritySummary;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The notification list, its pages and the notification settings, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    @BeforeClass
    public static void start() throws Exception {
        LoggedInSession.startServer();
    }

    @AfterClass
    public static void stop() {
        LoggedInSession.stopServer();
    }

    /** Clicks the home screen's Notifications tab; its list. */
    private static RecyclerView notificationsTab(HomeActivity home) {
        // Tapping the parent of the custom view selects tab 1.
        LoggedInSession.tap((View) home.getTabLayout().getTabAt(1).getCustomView().getParent());
        // The fragment is added only after the tap, so the lookup by its class-name tag is
        // awaited; reading it at once could give null and fail on getView.
        LoggedInSession.await(() -> home.getSupportFragmentManager()
                .findFragmentByTag(NotificationFragment.class.getName()) != null);
        return home.getSupportFragmentManager().findFragmentByTag(NotificationFragment.class.getName())
                .getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void replyShowsInNotificationsAndOpensItsPost() throws Exception {
        // The member who is to get the notification writes the first comment, and its id then
        // becomes the parent of the other member's reply.
        LoggedInSession.as("bob");
        long commentId = ApiCalls.createComment("1000", "Nice", null, null, null, null, null, null).result.commentId;
        LoggedInSession.as("ann");
        // The fourth argument is the parent comment id, so this comment answers the one above and
        // notifies its writer.
        ApiCalls.createComment("1000", "Thanks", null, commentId, null, null, null, null);
        // home switches the session back to the first commenter and opens the home screen.
        HomeActivity home = LoggedInSession.home("bob");
        notificationsTab(home);
        LoggedInSession.waitForTexts(home, "Ann Archer replied to your comment");
        LoggedInSession.tap(LoggedInSession.row(LoggedInSession.findText(home, "Ann Archer replied to your comment")));

        Activity post = LoggedInSession.next(home);
        assertEquals(ViewPostFullActivity.class, post.getClass());
        LoggedInSession.waitForTexts(post, "Welcome to Northwind");
        // Opening the notification must mark it as read on the server: the groupedReadDate of the
        // first notification returned stops being null.
        LoggedInSession.await(() -> ApiCalls.getUserNotifications(null, null).result.notifications.get(0).groupedReadDate != null);
    }

    @Test
    public void nextPageAddsOnlyOlderNotifications() throws Exception {
        LoggedInSession.as("ann");
        // Fifty broadcasts give the recipient more notifications than the first page of 50 rows
        // that the list loads, as the first await below expects.
        for (int i = 0; i < 50; i++) {
            ApiCalls.postBroadcast("Notice " + i, null, "Read me", null, null, null, List.of(3L), null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null, null, null, null);
        }
        HomeActivity home = LoggedInSession.home("cat");
        // total is the count the server returns in one call, and the list must end with exactly
        // this many rows.
        int total = ApiCalls.getUserNotifications(null, null).result.notifications.size();
        RecyclerView list = notificationsTab(home);
        LoggedInSession.await(() -> list.getAdapter().getItemCount() == 50);
        // Scrolling to the last row of the first page makes the list fetch the next page. It then
        // scrolls to the new end so that the oldest rows are bound.
        list.scrollToPosition(49);
        LoggedInSession.await(() -> list.getAdapter().getItemCount() == total);
        list.scrollToPosition(total - 1);

        // The older survey notification shows once the next page has loaded, and the count check
        // after it shows the new page added no duplicates.
        LoggedInSession.waitForTexts(home, "Ann Archer sent a survey");
        assertEquals(total, list.getAdapter().getItemCount());
    }

    @Test
    public void notificationsTabShowsUnreadCountUntilOpened() throws Exception {
        LoggedInSession.as("cat");
        int unread = 0;
        // The expected badge is the sum of notification ids over every priority summary; for
        // example, summaries holding 2 and 1 ids give "3".
        for (DsApiUserNotificationsPrioritySummary summary : ApiCalls.getUserNotificationsSummary((Long) null).result.notifications) {
            unread += summary.ids.size();
        }
        assertTrue(unread > 0);
        HomeActivity screen = LoggedInSession.next(LoggedInSession.launcher());
        TabLayout.Tab tab = screen.getTabLayout().getTabAt(1);
        // The badge is the first TextView found inside the tab's custom view.
        TextView badge = (TextView) LoggedInSession.find(tab.getCustomView(), TextView.class::isInstance);
        String expected = String.valueOf(unread);
        LoggedInSession.await(() -> badge.isShown() && expected.equals(badge.getText().toString()));

        // Selecting the tab counts as opening the notifications, so the badge must be hidden
        // afterwards.
        LoggedInSession.tap((View) tab.getCustomView().getParent());
        LoggedInSession.await(() -> !badge.isShown());
    }

    @Test
    public void switchedOffSettingIsSaved() throws Exception {
        HomeActivity home = LoggedInSession.home("cat");
        LoggedInSession.pickMenuItem(home, R.id.menu_home_notification_settings);
        AppCompatActivity screen = LoggedInSession.next(home);
        RecyclerView list = screen.findViewById(R.id.notification_settings_recycler);
        // The list is read only once its four rows are attached, and the switch in the row at
        // index 1 is the one flipped.
        LoggedInSession.await(() -> list.getChildCount() == 4);
        SwitchCompat broadcasts = list.getChildAt(1).findViewById(R.id.item_switchable_switch);
        LoggedInSession.tap(broadcasts);
        // The save control's text is awaited before it is tapped.
        String save = screen.getString(R.string.notification_settings_save);
        LoggedInSession.waitForTexts(screen, save);
        LoggedInSession.tap(LoggedInSession.findText(screen, save));

        // Polls the server until the first preference of the logged-in member reads disabled.
        LoggedInSession.await(() -> !ApiCalls.getUserNotificationPreferences(DsApiSession.getInstance().getUserId())
                .result.preferences.get(0).enabled);
    }
}
