/*
 * Robolectric tests that walk the share and submit flows from the home screen, tapping views and
 * dialogs through LoggedInSession, then check the outcome on the server through ApiCalls or in the
 * app's session through DsApiSession. Each test gets a fresh server, started in logIn and stopped
 * in stopServer, so posts, shares and linked accounts never carry over from one test to the next.
 * The private helpers chain screens together: openShareScreen feeds openAccounts and
 * openProviders, chooseSubmitKind feeds openLinkSubmitScreen, and tapCategory, submitAndConfirm
 * and confirm act on the submit screen. Most steps wait for a fragment found by its tag, because
 * screens and dialogs appear only after the main looper runs.
 */
package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.MessageDialog;
import com.garlevio.android.voicestorm.channel.AddChannelActivity;
import com.garlevio.android.voicestorm.channel.AddChannelFragment;
import com.garlevio.android.voicestorm.channel.ChannelsActivity;
import com.garlevio.android.voicestorm.customviews.DsApiCheckBox;
import com.garlevio.android.voicestorm.customviews.OptionsBottomSheet;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.android.voicestorm.sharepost.SharePostActivity;
import com.garlevio.android.voicestorm.submit.ImportLinkDialog;
import com.garlevio.android.voicestorm.submit.SubmitPostActivity;
import com.garlevio.android.voicestorm.submit.SubmitPostFragment;
import com.garlevio.android.voicestorm.viewpost.ViewPostFullActivity;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostComment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** Sharing a post to the member's accounts, and submitting posts, reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndSubmitJobsTest {

    @Before
    public void logIn() throws IOException {
        LoggedInSession.startServer();
        // Every test starts logged in as this member; accountIsUnlinked switches to another member
        // after this has run.
        LoggedInSession.as("bob");
    }

    @After
    public void stopServer() {
        LoggedInSession.stopServer();
    }

    @Test
    public void addedAccountIsSelectedAndSharedTo() throws IOException {
        SharePostActivity share = openShareScreen();
        ChannelsActivity accounts = openAccounts(share);
        AddChannelActivity providers = openProviders(accounts);

        // The provider's label sits inside its row, so the parent is tapped to reach the row's
        // click handling.
        LoggedInSession.tap((View) LoggedInSession.findText(providers, "LinkedIn").getParent());
        LoggedInSession.await(() -> providers.getSupportFragmentManager().findFragmentByTag(ChoiceDialog.FRAGMENT_TAG) != null);
        // Takes the dialog's option for linking a new account rather than one already linked with
        // this provider.
        LoggedInSession.tap(LoggedInSession.findText(dialogView(providers, ChoiceDialog.FRAGMENT_TAG),
                providers.getString(R.string.add_channel_picker_new)));
        linkOnProviderPage(providers);
        // The count of 2 is the account the member already had plus the one just linked, read from
        // the app's cached user rather than the server.
        LoggedInSession.await(() -> DsApiSession.getInstance().getUser().channels.size() == 2);
        providers.onBackPressed(); // from the provider's page back to the list, then Up
        LoggedInSession.await(() -> LoggedInSession.findText(providers, "Bob on LinkedIn (LinkedIn)") != null);
        up(providers);
        LoggedInSession.returnTo(accounts, providers);
        // Done closes the accounts screen; the final check shows that the new account then counts
        // as selected on the share screen.
        LoggedInSession.pickMenuItem(accounts, R.id.menu_done);
        LoggedInSession.returnTo(share, accounts);

        ((EditText) share.findViewById(R.id.twitter_edit_text)).setText("Have a look");
        shareWith(share, R.string.schedule_share_now);
        // The share screen finishing is the sign that the share request has been sent.
        LoggedInSession.await(share::isFinishing);
        Set<String> channels = new TreeSet<>();
        // Each share to an account shows up as a comment on the post; the first channel's name of
        // each is put in a TreeSet, so the comparison is sorted, ignores the server's order and
        // collapses duplicates.
        for (DsApiPostComment shared : ApiCalls.getPostComments("1000", 0, 10, 0, false).result.comments) {
            channels.add(shared.channels.get(0).displayName);
        }
        assertEquals("[Bob on LinkedIn, Bob on Twitter]", channels.toString());
    }

    @Test
    public void accountIsUnlinked() throws IOException {
        // Replaces the login made in logIn; for this member a single unlink leaves no accounts, as
        // the checks below expect.
        LoggedInSession.as("ann");
        AddChannelActivity providers = openProviders(openAccounts(openShareScreen()));

        LoggedInSession.tap((View) LoggedInSession.findText(providers, "Twitter").getParent());
        LoggedInSession.await(() -> providers.getSupportFragmentManager().findFragmentByTag(ChoiceDialog.FRAGMENT_TAG) != null);
        // Matched with contains because the dialog's entry holds more text than the account's name
        // alone.
        LoggedInSession.tap(LoggedInSession.find(dialogView(providers, ChoiceDialog.FRAGMENT_TAG),
                v -> v instanceof TextView && ((TextView) v).getText().toString().contains("Ann on Twitter")));
        // Waits on the app's cached user, then confirms the server's copy agrees.
        LoggedInSession.await(() -> DsApiSession.getInstance().getUser().channels.isEmpty());
        assertTrue(ApiCalls.getUser(3).result.channels.isEmpty());
    }

    @Test
    public void shareWithNoAccountAsksForOne() {
        SharePostActivity share = openShareScreen();
        ((EditText) share.findViewById(R.id.twitter_edit_text)).setText("Have a look");
        View twitter = LoggedInSession.find(share.findViewById(R.id.selected_channels_layout), v -> "Twitter".equals(v.getContentDescription()));
        LoggedInSession.await(() -> twitter.getWidth() > 0); // its picture loaded
        // Tapping the only selected account deselects it, so the share below has no account to go
        // to.
        LoggedInSession.tap(twitter);

        // An error dialog must appear in place of a share; the share button still showing and the
        // screen not finishing show that nothing was sent.
        shareWith(share, R.string.schedule_share_now);
        LoggedInSession.await(() -> share.getSupportFragmentManager().findFragmentByTag(MessageDialog.FRAGMENT_TAG) != null);
        assertNotNull(LoggedInSession.findText(dialogView(share, MessageDialog.FRAGMENT_TAG),
                share.getString(R.string.error_select_atleast_one_channel)));
        assertTrue(share.findViewById(R.id.share_button).isShown());
        assertFalse(share.isFinishing());
    }

    @Test
    public void shareLeftToTheServerIsScheduledNotShared() {
        SharePostActivity share = openShareScreen();
        ((EditText) share.findViewById(R.id.twitter_edit_text)).setText("Have a look");
        // This choice leaves the timing to the server, so the post must appear among the scheduled
        // shares and not yet as a comment.
        shareWith(share, R.string.schedule_share_auto);
        LoggedInSession.await(share::isFinishing);

        assertEquals("1000", ApiCalls.shareGetScheduled(null, null).result.shares.get(0).postId);
        assertTrue(ApiCalls.getPostComments("1000", 0, 10, 0, false).result.comments.isEmpty());
    }

    @Test
    public void submittedLinkIsFiledUnderItsCategory() {
        SubmitPostActivity submit = openLinkSubmitScreen();

        tapCategory(submit, "Products");
        submitAndConfirm(submit);

        // Category 2 is queried directly; the filed post's title is the imported link itself,
        // since no other title was typed.
        List<DsApiPost> filed = ApiCalls.getPostsCategories(2, 0, null, 0, 10).result.posts;
        assertEquals("https://northwind.example/blog/launch", filed.get(0).title);
        // Exactly one post by the member shows the submit went through once.
        assertEquals(1, ApiCalls.getUserPosts(DsApiSession.getInstance().getUserId(), 0, false, 0, 10).result.posts.size());
    }

    @Test
    public void unpickedCategoryIsNoLongerShown() {
        SubmitPostActivity submit = openLinkSubmitScreen();

        // Tapping the same category a second time clears the tick set by the first pass.
        for (int i = 0; i < 2; i++) { // ticked, then unticked
            tapCategory(submit, "Products");
            // Waits for the categories dialog to close before looking for the chip.
            LoggedInSession.await(() -> submit.getSupportFragmentManager().findFragmentByTag(SubmitPostFragment.SelectionDialogFragment.FRAGMENT_TAG) == null);
            // On the first pass (i == 0) the chip must be present, on the second it must be gone.
            assertEquals(i == 0, LoggedInSession.findText(submit, "Products") != null); // the chosen category's chip
        }
    }

    @Test
    public void pickedVideoIsSubmitted() throws Exception {
        // the device's gallery answers the pick with a 10-second clip of 640x360
        Application app = RuntimeEnvironment.getApplication();
        // A real file gives the Uri something to open; the clip's width, height and duration come
        // from the metadata registered below, not from the file's bytes.
        File file = new File(app.getCacheDir(), "clip.mp4");
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        Uri clip = Uri.fromFile(file);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), gallery);
        // With this transform, a retriever given the clip's file descriptor looks up metadata
        // under the same key as the string source registered below.
        DataSource.setFileDescriptorTransform((fd, offset) -> clip.toString()); // the clip's file, opened by the app
        // The metadata goes under both the context-and-Uri source and the plain string source, so
        // it is found whichever way the retriever is handed the clip.
        for (DataSource source : new DataSource[]{DataSource.toDataSource(app, clip), DataSource.toDataSource(clip.toString())}) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
            // Duration is in milliseconds: 10000 ms is the 10-second clip.
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        }
        // The upload goes over https to the local server, whose certificate is self-signed.
        trustTheStandInsCertificate();

        HomeActivity home = chooseSubmitKind(R.string.submit_post_dialog_video);
        Intent[] pick = new Intent[1];
        // Captures the pick intent the home screen started, then answers it with RESULT_OK and the
        // clip's Uri in place of the gallery app.
        LoggedInSession.await(() -> (pick[0] = shadowOf(home).getNextStartedActivity()) != null);
        shadowOf(home).receiveResult(pick[0], Activity.RESULT_OK, new Intent().setData(clip));
        SubmitPostActivity submit = LoggedInSession.next(home);
        // The video preview being shown means the picked clip has been loaded into the submit
        // screen.
        LoggedInSession.await(() -> submit.findViewById(R.id.submit_post_video) != null && submit.findViewById(R.id.submit_post_video).isShown());
        ((EditText) LoggedInSession.find(submit.getWindow().getDecorView(), View::isFocused)).setText("Our new office");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a device's clock is past the double-tap guard
        LoggedInSession.pickMenuItem(submit, R.id.menu_submit_post);
        LoggedInSession.await(() -> submit.getSupportFragmentManager().findFragmentByTag(MessageDialog.FRAGMENT_TAG) != null);
        LoggedInSession.tap(((AlertDialog) ((DialogFragment) submit.getSupportFragmentManager().findFragmentByTag(MessageDialog.FRAGMENT_TAG))
                .getDialog()).getButton(AlertDialog.BUTTON_POSITIVE)); // upload over mobile data
        // After the data-use prompt, the usual confirmation closes the screen.
        confirm(submit);

        DsApiPost mine = ApiCalls.getUserPosts(DsApiSession.getInstance().getUserId(), 0, false, 0, 10).result.posts.get(0);
        assertEquals("Our new office", mine.title);
        // The post's first media entry must carry the role "Video", showing the clip was attached
        // and not only the title saved.
        assertEquals("Video", mine.media.get(0).role);
    }

    /** From home, the post's screen (a tap on its title), and from there its share box. */
    private static SharePostActivity openShareScreen() {
        // The launcher hands over to the home screen, which next returns once it has started.
        HomeActivity home = LoggedInSession.next(LoggedInSession.launcher());
        LoggedInSession.await(() -> LoggedInSession.findText(home, "Welcome to Northwind") != null);
        LoggedInSession.tap(LoggedInSession.findText(home, "Welcome to Northwind"));
        ViewPostFullActivity post = LoggedInSession.next(home);
        LoggedInSession.await(() -> post.findViewById(R.id.post_discussion_header_view) != null);
        List<View> boxes = new ArrayList<>();
        // The predicate always returns false (add returns true and is negated), so find walks the
        // whole header and collects every DsApiCheckBox in order; the second one collected is the
        // share box.
        LoggedInSession.find(post.findViewById(R.id.post_discussion_header_view), v -> v instanceof DsApiCheckBox && !boxes.add(v));
        LoggedInSession.tap(boxes.get(1));
        SharePostActivity share = LoggedInSession.next(post);
        LoggedInSession.await(() -> share.findViewById(R.id.share_button) != null);
        return share;
    }

    /** The share screen's Add account: the member's accounts. */
    private static ChannelsActivity openAccounts(SharePostActivity share) {
        // The label sits inside a clickable row, so its parent is tapped.
        LoggedInSession.tap((View) LoggedInSession.findText(share, share.getString(R.string.title_activity_add_channel)).getParent());
        ChannelsActivity accounts = LoggedInSession.next(share);
        LoggedInSession.await(() -> accounts.findViewById(R.id.add_channel_button) != null);
        return accounts;
    }

    /** The accounts' Add account: the providers and the accounts linked with each. */
    private static AddChannelActivity openProviders(ChannelsActivity accounts) {
        LoggedInSession.tap(accounts.findViewById(R.id.add_channel_button));
        AddChannelActivity providers = LoggedInSession.next(accounts);
        // Waits until the provider list has loaded, so callers can find rows by name.
        LoggedInSession.await(() -> LoggedInSession.findText(providers, "LinkedIn") != null);
        return providers;
    }

    /** Share, then the given choice of the schedule sheet. */
    private static void shareWith(SharePostActivity share, int schedule) {
        LoggedInSession.tap(share.findViewById(R.id.share_button));
        // The schedule choices live in a bottom sheet; the wanted one is found by its string.
        LoggedInSession.await(() -> share.getSupportFragmentManager().findFragmentByTag(OptionsBottomSheet.TAG) != null);
        LoggedInSession.tap(LoggedInSession.findText(dialogView(share, OptionsBottomSheet.TAG), share.getString(schedule)));
    }

    /**
     * The web view's part of the provider's page: posts its form with the cookies the screen set
     * and hands the redirect to the screen's own WebViewClient, as LoggedInSession.logIn does.
     */
    private static void linkOnProviderPage(AddChannelActivity screen) throws IOException {
        Fragment[] page = new Fragment[1];
        LoggedInSession.await(() -> (page[0] = screen.getSupportFragmentManager().findFragmentByTag(AddChannelFragment.FRAGMENT_TAG)) != null
                && page[0].getView() != null);
        WebView webView = (WebView) LoggedInSession.find(page[0].getView(), WebView.class::isInstance);
        // The last URL the web view loaded is the provider's page, which this request posts to
        // directly.
        String url = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the Location header can be read and handed to the screen.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        // the screen's cookies are marked secure, and the stand-in serves plain http: sent as over https
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url.replace("http:", "https:")));
        connection.setDoOutput(true);
        // Opening and closing the output stream sends the POST with an empty body.
        connection.getOutputStream().close();
        String redirect = connection.getHeaderField("Location");
        connection.disconnect();
        // Passing the redirect to the screen's WebViewClient lets it handle the result as if the
        // web view had followed it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
    }

    /** The device trusts the self-signed certificate of the stand-in's https upload address. */
    private static void trustTheStandInsCertificate() throws Exception {
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // Accepts a server only when the first certificate in its chain has the subject
                // CN=localhost; any other subject throws.
                if (!chain[0].getSubjectX500Principal().getName().equals("CN=localhost")) {
                    throw new CertificateException("not the stand-in's");
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        // Sets the default for every HttpsURLConnection created afterwards in this JVM, so it also
        // holds for later tests.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    private static View dialogView(AppCompatActivity screen, String tag) {
        // Assumes a DialogFragment with this tag exists and has created its dialog; callers await
        // the fragment before calling.
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /** The toolbar's Up arrow. */
    private static void up(Activity screen) {
        // Takes the first Toolbar in the window's view tree.
        Toolbar toolbar = (Toolbar) LoggedInSession.find(screen.getWindow().getDecorView(), Toolbar.class::isInstance);
        // The Up arrow is the toolbar's ImageButton whose content description matches the
        // toolbar's navigation description.
        LoggedInSession.tap(LoggedInSession.find(toolbar, v -> v instanceof ImageButton
                && toolbar.getNavigationContentDescription().equals(v.getContentDescription())));
    }

    /** From home's add button, the kind of post to submit. */
    /** From home, Submit, Link: imports a link and returns the submit screen once the categories are loaded. */
    private static SubmitPostActivity openLinkSubmitScreen() {
        HomeActivity home = chooseSubmitKind(R.string.submit_post_dialog_link);
        LoggedInSession.await(() -> home.getSupportFragmentManager().findFragmentByTag(ImportLinkDialog.FRAGMENT_TAG) != null);
        // The import dialog's fields are read from the fragment's own view.
        View dialog = home.getSupportFragmentManager().findFragmentByTag(ImportLinkDialog.FRAGMENT_TAG).getView();
        ((EditText) dialog.findViewById(R.id.import_link_edit)).setText("https://northwind.example/blog/launch");
        LoggedInSession.tap(dialog.findViewById(R.id.import_link_import));
        SubmitPostActivity submit = LoggedInSession.next(home);
        // Waits until DataStore holds categories, so tapCategory can find them by name.
        LoggedInSession.await(() -> DataStore.getAllCategories() != null && !DataStore.getAllCategories().isEmpty());
        return submit;
    }

    /** Opens the categories dialog, taps the named category and confirms. */
    private static void tapCategory(SubmitPostActivity submit, String name) {
        LoggedInSession.tap(submit.findViewById(R.id.add_categories));
        LoggedInSession.await(() -> submit.getSupportFragmentManager().findFragmentByTag(SubmitPostFragment.SelectionDialogFragment.FRAGMENT_TAG) != null);
        AlertDialog categories = (AlertDialog) ((DialogFragment) submit.getSupportFragmentManager()
                .findFragmentByTag(SubmitPostFragment.SelectionDialogFragment.FRAGMENT_TAG)).getDialog();
        // The named entry is tapped in the list, then the positive button confirms the choice.
        LoggedInSession.tap(LoggedInSession.findText(categories.getListView(), name));
        LoggedInSession.tap(categories.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static HomeActivity chooseSubmitKind(int kind) {
        HomeActivity home = LoggedInSession.next(LoggedInSession.launcher());
        // The add button is found by its type, then tapped once it exists.
        LoggedInSession.await(() -> LoggedInSession.find(home.getWindow().getDecorView(), FloatingActionButton.class::isInstance) != null);
        LoggedInSession.tap(LoggedInSession.find(home.getWindow().getDecorView(), FloatingActionButton.class::isInstance));
        LoggedInSession.await(() -> home.getSupportFragmentManager().findFragmentByTag(ChoiceDialog.FRAGMENT_TAG) != null);
        // The kind of post is chosen by its string in the choice dialog.
        LoggedInSession.tap(LoggedInSession.findText(dialogView(home, ChoiceDialog.FRAGMENT_TAG), home.getString(kind)));
        return home;
    }

    /** The toolbar's Submit, then the confirmation closes the screen. */
    private static void submitAndConfirm(SubmitPostActivity submit) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a device's clock is past the double-tap guard
        LoggedInSession.pickMenuItem(submit, R.id.menu_submit_post);
        confirm(submit);
    }

    private static void confirm(SubmitPostActivity submit) {
        // Waits for the confirmation dialog that follows a submit.
        LoggedInSession.await(() -> submit.getSupportFragmentManager()
                .findFragmentByTag(SubmitPostFragment.ConfirmDialogFragment.FRAGMENT_TAG) != null);
        LoggedInSession.tap(((AlertDialog) ((DialogFragment) submit.getSupportFragmentManager()
                .findFragmentByTag(SubmitPostFragment.ConfirmDialogFragment.FRAGMENT_TAG)).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // The screen finishing is the sign the submit completed.
        LoggedInSession.await(submit::isFinishing);
    }
}
