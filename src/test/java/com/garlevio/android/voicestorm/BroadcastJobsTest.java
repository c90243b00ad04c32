package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.ActivityNavigator.Destination;
import com.garlevio.android.voicestorm.activity.MessageDialog;
import com.garlevio.android.voicestorm.broadcast.ManagerBroadcastReportActivity;
import com.garlevio.android.voicestorm.broadcast.ViewBroadcastDetailActivity;
import com.garlevio.android.voicestorm.customviews.DivisionsView;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.type.DsApiBroadcastInfo;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A manager sends a broadcast, a member reads and acknowledges it, the manager sees its report. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastJobsTest {
    @BeforeClass
    public static void start() throws Exception {
        LoggedInSession.startServer();
    }

    @AfterClass
    public static void stop() {
        LoggedInSession.stopServer();
    }

    @Test
    public void managerSendsBroadcastToADivision() throws Exception {
        LoggedInSession.as("ann");
        AppCompatActivity screen = LoggedInSession.start(Destination.BroadcastCompose, null);
        android.view.ViewGroup picker = (android.view.ViewGroup) screen.findViewById(R.id.selected_divisions).getParent();
        DivisionsView divisions = (DivisionsView) picker.getChildAt(1);
        LoggedInSession.await(() -> divisions.getChildCount() == 2);
        divisions.getChildAt(0).performClick();
        picker.getChildAt(0).performClick();
        LoggedInSession.await(() -> screen.findViewById(R.id.select_all_members) != null);
        screen.findViewById(R.id.select_all_members).performClick();
        LoggedInSession.await(() -> screen.findViewById(R.id.message) != null);
        ((EditText) screen.findViewById(R.id.headline)).setText("All-hands at ten");
        ((EditText) screen.findViewById(R.id.message)).setText("In the big room.");
        assertTrue(shadowOf(screen).clickMenuItem(R.string.broadcast_compose_next));
        LoggedInSession.await(() -> screen.findViewById(R.id.broadcast_channels) != null);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_broadcast_select_channels_send));
        LoggedInSession.await(() -> screen.getSupportFragmentManager().findFragmentByTag(MessageDialog.FRAGMENT_TAG) != null);
        ((AlertDialog) ((MessageDialog) screen.getSupportFragmentManager().findFragmentByTag(MessageDialog.FRAGMENT_TAG))
                .getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        LoggedInSession.await(() -> headlines().contains("All-hands at ten"));
    }

    @Test
    public void memberReadsBroadcastAndAcknowledgesIt() throws Exception {
        LoggedInSession.as("bob");
        DsApiUserNotification welcome = ApiCalls.getUserNotifications(null, null).result.notifications.get(0);
        Bundle extras = new Bundle();
        extras.putLong("com.garlevio.android.voicestorm.NotificationId", welcome.notificationIds.get(0));
        extras.putLong("com.garlevio.android.voicestorm.BroadcastId", welcome.broadcast.broadcastId);
        extras.putString("com.garlevio.android.voicestorm.VerifyCode", Destination.Notifications.toString());
        AppCompatActivity screen = LoggedInSession.start(Destination.ViewBroadcastDetail, extras);

        TextView title = screen.findViewById(R.id.broadcast_title);
        LoggedInSession.await(() -> title.getText().toString().startsWith("Ann Archer"));
        LoggedInSession.await(() -> ApiCalls.getUserNotification(welcome.notificationIds.get(0), null)
                .result.readConfirmationDate != null);
    }

    @Test
    public void popupOpensTheBroadcast() throws Exception {
        LoggedInSession.as("cat");
        DsApiUserNotification welcome = ApiCalls.getUserNotifications(null, null).result.notifications.get(0);
        Bundle extras = new Bundle();
        extras.putLong("com.garlevio.android.voicestorm.NotificationId", welcome.notificationIds.get(0));
        AppCompatActivity screen = LoggedInSession.start(Destination.BroadcastPopup, extras);
        LoggedInSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Welcome aboard", ((TextView) popup.findViewById(R.id.title_view)).getText().toString().trim());
        popup.findViewById(R.id.call_to_action).performClick();

        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewBroadcastDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(welcome.broadcast.broadcastId, detail.getLongExtra("com.garlevio.android.voicestorm.BroadcastId", 0));
    }

    @Test
    public void managerSeesTheReportOfABroadcast() throws Exception {
        LoggedInSession.as("ann");
        long broadcastId = ApiCalls.getManagerBroadcasts(null, null).result.broadcasts.get(0).id;
        Bundle extras = new Bundle();
        extras.putLong("com.garlevio.android.voicestorm.BroadcastId", broadcastId);
        extras.putString("com.garlevio.android.voicestorm.VerifyCode", Destination.ManagerBroadcast.toString());
        AppCompatActivity screen = LoggedInSession.start(Destination.ManagerBroadcastReport, extras);

        android.view.ViewGroup stats = screen.findViewById(R.id.broadcast_detail_stats);
        LoggedInSession.await(() -> stats.getChildCount() > 0);
        assertTrue(((TextView) stats.getChildAt(0).findViewById(R.id.stats_text)).getText().toString().contains("3"));
    }

    @Test
    public void reportStatsListTheRecipients() throws Exception {
        LoggedInSession.as("ann");
        Bundle extras = new Bundle();
        extras.putLong("com.garlevio.android.voicestorm.BroadcastId", headlineIds().get(0));
        AppCompatActivity screen = LoggedInSession.start(Destination.ManagerBroadcastReportStats, extras);

        LoggedInSession.await(() -> LoggedInSession.textOf(screen).matches("(?s).*Ann Archer.*Bob Baker.*"));
    }

    @Test
    public void managerOpensAReportFromTheBroadcastList() throws Exception {
        LoggedInSession.as("ann");
        HomeActivity screen = LoggedInSession.launch(Destination.ManagerBroadcast);
        LoggedInSession.await(() -> LoggedInSession.textOf(screen).contains("Welcome aboard"));
        LoggedInSession.row(LoggedInSession.findText(screen, "Welcome aboard")).performClick();

        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(ManagerBroadcastReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(headlineIds().get(headlines().indexOf("Welcome aboard")).longValue(),
                report.getLongExtra("com.garlevio.android.voicestorm.BroadcastId", 0));
    }

    private static List<Long> headlineIds() {
        List<Long> list = new ArrayList<>();
        for (DsApiBroadcastInfo b : ApiCalls.getManagerBroadcasts(null, null).result.broadcasts) {
            list.add(b.id);
        }
        return list;
    }

    private static List<String> headlines() {
        List<String> list = new ArrayList<>();
        for (DsApiBroadcastInfo b : ApiCalls.getManagerBroadcasts(null, null).result.broadcasts) {
            list.add(b.headline);
        }
        return list;
    }
}
