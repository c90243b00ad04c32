package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.ActivityNavigator.Destination;
import com.garlevio.android.voicestorm.broadcast.ViewBroadcastDetailActivity;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.android.voicestorm.notification.NotificationFragment;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiUserNotificationsPrioritySummary;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The notification list and the notification settings. */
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

    @Test
    public void openedNotificationIsAcknowledged() throws Exception {
        LoggedInSession.as("bob");
        long id = ApiCalls.getUserNotifications(null, null).result.notifications.get(0).notificationIds.get(0);
        HomeActivity screen = LoggedInSession.launch(Destination.Notifications);
        LoggedInSession.await(() -> screen.getSupportFragmentManager()
                .findFragmentByTag(NotificationFragment.class.getName()) != null);
        RecyclerView list = screen.getSupportFragmentManager().findFragmentByTag(NotificationFragment.class.getName())
                .getView().findViewById(R.id.recycler_view);
        LoggedInSession.await(() -> list.getChildCount() == 1 && list.getChildAt(0).getVisibility() == View.VISIBLE);
        list.getChildAt(0).performClick();

        assertEquals(ViewBroadcastDetailActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        LoggedInSession.await(() -> ApiCalls.getUserNotification(id, null).result.groupedReadDate != null);
    }

    @Test
    public void notificationsTabShowsUnreadCountUntilOpened() throws Exception {
        LoggedInSession.as("cat");
        int unread = 0;
        for (DsApiUserNotificationsPrioritySummary summary : ApiCalls.getUserNotificationsSummary((Long) null).result.notifications) {
            unread += summary.ids.size();
        }
        assertTrue(unread > 0);
        HomeActivity screen = LoggedInSession.next(LoggedInSession.launcher());
        TabLayout.Tab tab = screen.getTabLayout().getTabAt(1);
        TextView badge = (TextView) LoggedInSession.find(tab.getCustomView(), TextView.class::isInstance);
        String expected = String.valueOf(unread);
        LoggedInSession.await(() -> badge.isShown() && expected.equals(badge.getText().toString()));

        tab.select();
        LoggedInSession.await(() -> !badge.isShown());
    }

    @Test
    public void switchedOffSettingIsSaved() throws Exception {
        LoggedInSession.as("cat");
        AppCompatActivity screen = LoggedInSession.start(Destination.NotificationSettings, null);
        RecyclerView list = screen.findViewById(R.id.notification_settings_recycler);
        LoggedInSession.await(() -> list.getChildCount() == 4);
        SwitchCompat broadcasts = list.getChildAt(1).findViewById(R.id.item_switchable_switch);
        broadcasts.performClick();
        LoggedInSession.await(() -> shadowOf(screen).getOptionsMenu().size() == 1);
        Menu menu = shadowOf(screen).getOptionsMenu();
        screen.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));

        LoggedInSession.await(() -> !ApiCalls.getUserNotificationPreferences(DsApiSession.getInstance().getUserId())
                .result.preferences.get(0).enabled);
    }
}
