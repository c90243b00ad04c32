package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.MessageDialog;
import com.garlevio.android.voicestorm.customviews.MediaView;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.type.DsApiBroadcastInfo;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import stubserver.DsApiStandInServer;

/** A manager sends a broadcast, a member reads and acknowledges it, the manager sees its report. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastJobsTest {
    /**
     * Kept so that one test can switch the server's organizational hierarchy setting on and back
     * off.
     */
    private static DsApiStandInServer server;

    /**
     * One server serves every test in the class; it is started before the first test and stopped
     * after the last.
     */
    @BeforeClass
    public static void start() throws Exception {
        server = LoggedInSession.startServer();
    }

    @AfterClass
    public static void stop() {
        LoggedInSession.stopServer();
    }

    @Test
    public void divisionBroadcastIsAcknowledgedAndCounted() throws Exception {
        // Ann composes to every member of Sales with acknowledgement requested; the list on tab 2
        // must then show the headline in its first row.
        LoggedInSession.as("ann");
        FragmentActivity compose = LoggedInSession.next(broadcastsTab());
        LoggedInSession.waitForTexts(compose, "Sales");
        // The division is picked by clicking the row that holds its label, which is the text
        // view's parent.
        click((View) LoggedInSession.findText(compose, "Sales").getParent());
        clickText(compose, "Next");
        clickText(compose, "Select all members");
        clickText(compose, "Ask recipients to acknowledge");
        send(compose, "All-hands at ten");
        HomeActivity back = LoggedInSession.next(compose);
        click(tab(back, 2));
        LoggedInSession.await(() -> LoggedInSession.findText(((RecyclerView) back.findViewById(R.id.manager_broadcast_listview))
                .getChildAt(0), "All-hands at ten") != null);

        // Bob opens the notification that reads Acknowledge and sees the broadcast; the report
        // below expects this as the only acknowledgement.
        FragmentActivity detail = openNotification("bob", "Acknowledge");
        LoggedInSession.waitForTexts(detail, "All-hands at ten", "In the big room.");

        // openNotification left bob logged in, so the session switches back to ann before her
        // report is read.
        LoggedInSession.as("ann");
        HomeActivity annHome = LoggedInSession.next(LoggedInSession.launcher());
        click(tab(annHome, 2));
        LoggedInSession.waitForTexts(annHome, "All-hands at ten");
        click(clickable(LoggedInSession.findText(annHome, "All-hands at ten")));
        FragmentActivity report = LoggedInSession.next(annHome);
        // 50% here, with one recipient on the stats screen, means one acknowledgement out of two
        // recipients.
        LoggedInSession.waitForTexts(report, "All-hands at ten", "50% acknowledged");
        click(clickable(LoggedInSession.findText(report, "50% acknowledged")));
        FragmentActivity stats = LoggedInSession.next(report);
        LoggedInSession.waitForTexts(stats, "Acknowledged");
        // Tapping Acknowledged on the stats screen lists who acknowledged, which must be Bob
        // Baker.
        click(clickable(LoggedInSession.findText(stats, "Acknowledged")));
        LoggedInSession.waitForTexts(stats, "50% acknowledged (1 recipient)", "Bob Baker");
    }

    /** Native graphics: the post menu sizes its popup by the measured widths of its texts. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void broadcastPostOpensFromItsDetail() throws Exception {
        HomeActivity feed = LoggedInSession.home("ann");
        LoggedInSession.waitForTexts(feed, "Welcome to Northwind");
        // The menu button inside the row holding the post's title opens the post menu as a popup
        // window.
        click(LoggedInSession.row(LoggedInSession.findText(feed, "Welcome to Northwind")).findViewById(R.id.menu_post));
        View[] found = new View[1];
        // Waits until the latest popup shows a Broadcast entry that has been laid out with a
        // height, so the click lands on a measured view.
        LoggedInSession.await(() -> shadowOf(feed.getApplication()).getLatestPopupWindow() != null && (found[0] = LoggedInSession.findText(
                shadowOf(feed.getApplication()).getLatestPopupWindow().getContentView(), "Broadcast")) != null && found[0].getHeight() > 0);
        click(found[0]);
        FragmentActivity compose = LoggedInSession.next(feed);
        pickBobInSales(compose);
        send(compose, "Read our welcome");

        // Bob's notification for a broadcast of a post reads that Ann Archer sent a broadcast; its
        // detail shows the message and the shared post, and tapping the post opens it.
        FragmentActivity detail = openNotification("bob", "Ann Archer sent a broadcast");
        LoggedInSession.waitForTexts(detail, "Read our welcome", "Welcome to Northwind");
        click(clickable(LoggedInSession.findText(detail, "Welcome to Northwind")));
        LoggedInSession.waitForTexts(LoggedInSession.next(detail), "Welcome to Northwind");
    }

    @Test
    public void managerListLoadsOlderBroadcastsPastTheFirstPage() throws Exception {
        LoggedInSession.as("ann");
        // Fifty-one broadcasts are posted through the API, one more than the 50 rows the first
        // wait below accepts.
        for (int i = 0; i < 51; i++) {
            ApiCalls.postBroadcast("Notice " + i, null, "Read me.", null, null, null, List.of(3L),
                    null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
        }
        HomeActivity home = LoggedInSession.next(LoggedInSession.launcher());
        click(tab(home, 2));
        RecyclerView list = home.findViewById(R.id.manager_broadcast_listview);
        // The first page is counted as loaded once the adapter holds at least 50 rows.
        LoggedInSession.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 50);
        // Scrolling to the last row makes the list ask for the next page; a count above 51 shows
        // that more rows came in.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        LoggedInSession.await(() -> list.getAdapter().getItemCount() > 51);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The server's own list, asked for far more than a page, gives the last broadcast, and the
        // list must show its headline after the second scroll.
        List<DsApiBroadcastInfo> all = ApiCalls.getManagerBroadcasts(0, 1000).result.broadcasts;
        LoggedInSession.waitForTexts(home, all.get(all.size() - 1).headline);
    }

    @Test
    public void urgentBroadcastPopsUpAsTextAndOpens() throws Exception {
        LoggedInSession.as("ann");
        // Posted with the Urgent argument, so recipient cat is shown it as a popup dialog when the
        // app starts.
        ApiCalls.postBroadcast("Fire drill", null, "Leave by the stairs.<br />Meet outside.", null, null, null,
                List.of(3L), null, null, null, null, null, null, null, null, "Urgent", null, null, null, null, null, null, null, null);
        LoggedInSession.as("cat");
        // Two screen steps after launch reach the screen showing the dialog; the broadcast's
        // detail is the screen after that one.
        Activity popup = LoggedInSession.next(LoggedInSession.next(LoggedInSession.launcher()));
        LoggedInSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The HTML line break in the body shows as a newline: "Leave by the stairs.<br />Meet
        // outside." becomes two lines.
        assertEquals("Leave by the stairs.\nMeet outside.", ((TextView) dialog.findViewById(R.id.body_view)).getText().toString());
        click(dialog.findViewById(R.id.call_to_action));

        LoggedInSession.waitForTexts(LoggedInSession.next(popup), "Fire drill", "Leave by the stairs.\nMeet outside.");
    }

    @Test
    public void reportingLinePickerSendsToDirectReports() throws Exception {
        // The finally block turns the setting off even when a step fails, so later tests on the
        // shared server find it off.
        server.setOrganizationalHierarchyEnabled(true);
        try {
            LoggedInSession.as("ann");
            FragmentActivity compose = LoggedInSession.next(broadcastsTab());
            LoggedInSession.waitForTexts(compose, "Direct reports");
            // With the hierarchy on, the compose screen offers Direct reports as a recipient
            // choice.
            click(LoggedInSession.findText(compose, "Direct reports"));
            send(compose, "Team lunch");
        } finally {
            server.setOrganizationalHierarchyEnabled(false);
        }
        // Expected: ann, user 1 and the sender, gets nothing, while bob and cat, users 2 and 3,
        // get the broadcast.
        assertEquals(List.of(false, true, true), List.of(received(1, "Team lunch"), received(2, "Team lunch"), received(3, "Team lunch")));
    }

    @Test
    public void pickedMemberIsListedOnTheForm() throws Exception {
        LoggedInSession.as("ann");
        FragmentActivity compose = LoggedInSession.next(broadcastsTab());
        pickBobInSales(compose);
        // The recipient count line opens a dialog listing the picked members, which must name Bob
        // Baker.
        clickText(compose, "Recipients: 1 recipient");

        LoggedInSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && LoggedInSession.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Bob Baker") != null);
    }

    @Test
    public void scheduledBroadcastWaitsForItsDate() throws Exception {
        LoggedInSession.as("ann");
        FragmentActivity compose = LoggedInSession.next(broadcastsTab());
        LoggedInSession.waitForTexts(compose, "Sales");
        click((View) LoggedInSession.findText(compose, "Sales").getParent());
        clickText(compose, "Next");
        clickText(compose, "Select all members");
        LoggedInSession.await(() -> compose.findViewById(R.id.message) != null);
        ((EditText) compose.findViewById(R.id.headline)).setText("Drill next year");
        ((EditText) compose.findViewById(R.id.message)).setText("In the big room.");
        clickText(compose, "Next");
        clickText(compose, "Send now");
        LoggedInSession.await(() -> compose.getSupportFragmentManager().findFragmentByTag(MessageDialog.FRAGMENT_TAG) != null);
        // The neutral button of the send confirmation opens a date picker in place of sending now.
        click(((AlertDialog) ((MessageDialog) compose.getSupportFragmentManager().findFragmentByTag(MessageDialog.FRAGMENT_TAG))
                .getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker date = (DatePicker) LoggedInSession.find(picker.getWindow().getDecorView(), DatePicker.class::isInstance);
        // Moving the date one year past the picker's current day puts the send in the future.
        date.updateDate(date.getYear() + 1, date.getMonth(), date.getDayOfMonth());
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // Waits for a dialog newer than the picker that reports the scheduled date.
        LoggedInSession.await(() -> ShadowDialog.getLatestDialog() != picker && ShadowDialog.getLatestDialog().isShowing()
                && LoggedInSession.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof TextView
                && ((TextView) v).getText().toString().startsWith("Your broadcast is scheduled for")) != null);

        // Bob, user 2, must have no notification of the scheduled broadcast yet.
        assertFalse(received(2, "Drill next year"));
    }

    @Test
    public void senderAndImageChosenOnTheFormShowOnTheDetail() throws Exception {
        // the device's gallery answers the pick with a picture
        Application app = RuntimeEnvironment.getApplication();
        // A 64 by 64 PNG written to the app's cache is the file the gallery returns.
        File file = new File(app.getCacheDir(), "notice.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
        LoggedInSession.as("ann");
        FragmentActivity compose = LoggedInSession.next(broadcastsTab());
        LoggedInSession.waitForTexts(compose, "Engineering");
        click((View) LoggedInSession.findText(compose, "Engineering").getParent());
        clickText(compose, "Next");
        clickText(compose, "Select all members");
        LoggedInSession.await(() -> compose.findViewById(R.id.attach_image) != null);
        click(compose.findViewById(R.id.attach_image));
        Intent[] pick = new Intent[1];
        // The next started activity is the pick intent, which is answered with RESULT_OK and the
        // file's URI.
        LoggedInSession.await(() -> (pick[0] = shadowOf(compose).getNextStartedActivity()) != null);
        shadowOf(compose).receiveResult(pick[0], Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The first child of the Send as row opens the sender choice dialog, where Northwind is
        // picked and confirmed.
        click(((ViewGroup) LoggedInSession.findText(compose, "Send as").getParent()).getChildAt(0));
        AlertDialog sender = (AlertDialog) ShadowDialog.getLatestDialog();
        click(LoggedInSession.findText(sender.getListView(), "Northwind"));
        click(sender.getButton(DialogInterface.BUTTON_POSITIVE));
        send(compose, "New office map");

        FragmentActivity detail = openNotification("cat", "New broadcast");
        LoggedInSession.waitForTexts(detail, "Northwind", "New office map");
        // A shown MediaView with a height means the attached image appears on the detail.
        LoggedInSession.await(() -> LoggedInSession.find(detail.getWindow().getDecorView(),
                v -> v instanceof MediaView && v.isShown() && v.getHeight() > 0) != null);
    }

    /**
     * Walks up from the view to the first clickable one, the view itself included; a clickable
     * ancestor must exist, because a null or non-view parent ends in an exception.
     */
    private static View clickable(View view) {
        return view.isClickable() ? view : clickable((View) view.getParent());
    }

    /** Picks the division Sales, finds Bob Baker in it and picks him, and goes on to the form. */
    private static void pickBobInSales(FragmentActivity compose) {
        LoggedInSession.waitForTexts(compose, "Sales");
        click((View) LoggedInSession.findText(compose, "Sales").getParent());
        clickText(compose, "Next");
        LoggedInSession.await(() -> compose.findViewById(R.id.search_recipients_groups) != null);
        ((EditText) compose.findViewById(R.id.search_recipients_groups)).setText("Bob");
        LoggedInSession.waitForTexts(compose, "Bob Baker");
        // The search filters the list to Bob Baker, and his clickable row is the one tapped.
        click(clickable(LoggedInSession.findText(compose, "Bob Baker")));
        clickText(compose, "Next");
    }

    /** On the compose form: types the headline and a message, then Next, Send now, confirms, and OK. */
    private static void send(FragmentActivity compose, String headline) {
        // The message is always "In the big room.", which the acknowledgement test then looks for
        // on the detail.
        LoggedInSession.await(() -> compose.findViewById(R.id.message) != null);
        ((EditText) compose.findViewById(R.id.headline)).setText(headline);
        ((EditText) compose.findViewById(R.id.message)).setText("In the big room.");
        clickText(compose, "Next");
        clickText(compose, "Send now");
        LoggedInSession.await(() -> compose.getSupportFragmentManager().findFragmentByTag(MessageDialog.FRAGMENT_TAG) != null);
        // The MessageDialog fragment found by its tag is the send confirmation; its positive
        // button sends.
        click(((AlertDialog) ((MessageDialog) compose.getSupportFragmentManager().findFragmentByTag(MessageDialog.FRAGMENT_TAG))
                .getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The helper only finishes once the result dialog says the broadcast was sent, and it
        // dismisses that dialog with OK.
        LoggedInSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && LoggedInSession.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Your broadcast was sent.") != null);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Whether the seeded user (1 ann, 2 bob, 3 cat) has a notification of the broadcast. */
    private static boolean received(long userId, String headline) {
        for (DsApiUserNotification n : ApiCalls.getUserNotifications(userId, null).result.notifications) {
            // Reads n.broadcast with no null check, so every notification listed for the user is
            // expected to carry a broadcast.
            if (headline.equals(n.broadcast.headline)) {
                return true;
            }
        }
        return false;
    }

    /** Logs in as the member, opens home's notifications tab and taps the row showing the text: its detail. */
    private static FragmentActivity openNotification(String name, String text) throws IOException {
        HomeActivity home = LoggedInSession.home(name);
        // Tab index 1 is the notifications tab; index 2 is the Broadcasts tab.
        click(tab(home, 1));
        LoggedInSession.waitForTexts(home, text);
        click(LoggedInSession.row(LoggedInSession.findText(home, text)));
        return LoggedInSession.next(home);
    }

    /** Starts the app (logged in), opens the home screen's Broadcasts tab and taps its add button. */
    private static Activity broadcastsTab() {
        HomeActivity home = LoggedInSession.next(LoggedInSession.launcher());
        click(tab(home, 2));
        View[] add = new View[1];
        // The floating add button is tapped only once it is shown and has a nonzero width.
        LoggedInSession.await(() -> (add[0] = LoggedInSession.find(home.getWindow().getDecorView(),
                v -> v instanceof FloatingActionButton && v.isShown())) != null && add[0].getWidth() > 0);
        click(add[0]);
        // Returns the home screen, not the compose screen; callers pass it to next to reach the
        // compose screen.
        return home;
    }

    private static View tab(HomeActivity home, int index) {
        // The tab layout's first child holds the tab views, so index picks a tab by its position.
        return ((ViewGroup) home.getTabLayout().getChildAt(0)).getChildAt(index);
    }

    private static void clickText(Activity screen, String text) {
        View[] found = new View[1];
        // Waits until the text is both found and shown before clicking it.
        LoggedInSession.await(() -> (found[0] = LoggedInSession.findText(screen, text)) != null && found[0].isShown());
        click(found[0]);
    }

    /** Clicks a control the user can see: shown, with a size. */
    private static void click(View view) {
        LoggedInSession.tap(view);
        LoggedInSession.await(() -> true);
    }
}
