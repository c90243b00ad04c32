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
import android.widget.ListView;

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

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Sharing a post to the member's accounts, and submitting posts, reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndSubmitJobsTest {

    @Before
    public void logIn() throws IOException {
        LoggedInSession.startServer();
        LoggedInSession.as("bob");
    }

    @After
    public void stopServer() {
        LoggedInSession.stopServer();
    }

    @Test
    public void addedAccountIsSelectedAndSharedTo() throws IOException {
        SharePostActivity share = openShareScreen();
        ((View) LoggedInSession.findText(share, share.getString(R.string.title_activity_add_channel)).getParent()).performClick();
        ChannelsActivity accounts = LoggedInSession.next(share);
        LoggedInSession.await(() -> accounts.findViewById(R.id.add_channel_button) != null);
        accounts.findViewById(R.id.add_channel_button).performClick();
        AddChannelActivity providers = LoggedInSession.next(accounts);
        LoggedInSession.await(() -> LoggedInSession.findText(providers, "LinkedIn") != null);

        ((View) LoggedInSession.findText(providers, "LinkedIn").getParent()).performClick();
        LoggedInSession.await(() -> providers.getSupportFragmentManager().findFragmentByTag(ChoiceDialog.FRAGMENT_TAG) != null);
        LoggedInSession.findText(dialogView(providers, ChoiceDialog.FRAGMENT_TAG),
                providers.getString(R.string.add_channel_picker_new)).performClick();
        linkOnProviderPage(providers);
        LoggedInSession.await(() -> DsApiSession.getInstance().getUser().channels.size() == 2);
        providers.onBackPressed(); // from the provider's page back to the list, then Up
        LoggedInSession.await(() -> LoggedInSession.findText(providers, "Bob on LinkedIn (LinkedIn)") != null);
        up(providers);
        LoggedInSession.returnTo(accounts, providers);
        shadowOf(accounts).clickMenuItem(R.id.menu_done);
        LoggedInSession.returnTo(share, accounts);

        ((EditText) share.findViewById(R.id.twitter_edit_text)).setText("Have a look");
        shareWith(share, R.string.schedule_share_now);
        LoggedInSession.await(share::isFinishing);
        Set<String> channels = new TreeSet<>();
        for (DsApiPostComment shared : ApiCalls.getPostComments("1000", 0, 10, 0, false).result.comments) {
            channels.add(shared.channels.get(0).displayName);
        }
        assertEquals("[Bob on LinkedIn, Bob on Twitter]", channels.toString());
    }

    @Test
    public void shareWithNoAccountAsksForOne() {
        SharePostActivity share = openShareScreen();
        ((EditText) share.findViewById(R.id.twitter_edit_text)).setText("Have a look");
        LoggedInSession.find(share.findViewById(R.id.selected_channels_layout),
                v -> "Twitter".equals(v.getContentDescription())).performClick();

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
        shareWith(share, R.string.schedule_share_auto);
        LoggedInSession.await(share::isFinishing);

        assertEquals("1000", ApiCalls.shareGetScheduled(null, null).result.shares.get(0).postId);
        assertTrue(ApiCalls.getPostComments("1000", 0, 10, 0, false).result.comments.isEmpty());
    }

    @Test
    public void submittedLinkIsFiledUnderItsCategory() {
        HomeActivity home = chooseSubmitKind(R.string.submit_post_dialog_link);
        LoggedInSession.await(() -> home.getSupportFragmentManager().findFragmentByTag(ImportLinkDialog.FRAGMENT_TAG) != null);
        View dialog = home.getSupportFragmentManager().findFragmentByTag(ImportLinkDialog.FRAGMENT_TAG).getView();
        ((EditText) dialog.findViewById(R.id.import_link_edit)).setText("https://northwind.example/blog/launch");
        dialog.findViewById(R.id.import_link_import).performClick();
        SubmitPostActivity submit = LoggedInSession.next(home);
        LoggedInSession.await(() -> DataStore.getAllCategories() != null && !DataStore.getAllCategories().isEmpty());

        submit.findViewById(R.id.add_categories).performClick();
        LoggedInSession.await(() -> submit.getSupportFragmentManager().findFragmentByTag(SubmitPostFragment.SelectionDialogFragment.FRAGMENT_TAG) != null);
        AlertDialog categories = (AlertDialog) ((DialogFragment) submit.getSupportFragmentManager()
                .findFragmentByTag(SubmitPostFragment.SelectionDialogFragment.FRAGMENT_TAG)).getDialog();
        ListView list = categories.getListView();
        View products = LoggedInSession.findText(list, "Products");
        list.performItemClick(products, list.getPositionForView(products), list.getPositionForView(products));
        categories.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        submitAndConfirm(submit);

        List<DsApiPost> filed = ApiCalls.getPostsCategories(2, 0, null, 0, 10).result.posts;
        assertEquals("https://northwind.example/blog/launch", filed.get(0).title);
        assertEquals(1, ApiCalls.getUserPosts(DsApiSession.getInstance().getUserId(), 0, false, 0, 10).result.posts.size());
    }

    /** From home, the post's screen (a tap on its title), and from there its share box. */
    private static SharePostActivity openShareScreen() {
        HomeActivity home = LoggedInSession.next(LoggedInSession.launcher());
        LoggedInSession.await(() -> LoggedInSession.findText(home, "Welcome to Northwind") != null);
        LoggedInSession.findText(home, "Welcome to Northwind").performClick();
        ViewPostFullActivity post = LoggedInSession.next(home);
        LoggedInSession.await(() -> post.findViewById(R.id.post_discussion_header_view) != null);
        List<View> boxes = new ArrayList<>();
        LoggedInSession.find(post.findViewById(R.id.post_discussion_header_view), v -> v instanceof DsApiCheckBox && !boxes.add(v));
        boxes.get(1).performClick();
        SharePostActivity share = LoggedInSession.next(post);
        LoggedInSession.await(() -> share.findViewById(R.id.share_button) != null);
        return share;
    }

    /** Share, then the given choice of the schedule sheet. */
    private static void shareWith(SharePostActivity share, int schedule) {
        share.findViewById(R.id.share_button).performClick();
        LoggedInSession.await(() -> share.getSupportFragmentManager().findFragmentByTag(OptionsBottomSheet.TAG) != null);
        LoggedInSession.findText(dialogView(share, OptionsBottomSheet.TAG), share.getString(schedule)).performClick();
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
        String url = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        // the screen's cookies are marked secure, and the stand-in serves plain http: sent as over https
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url.replace("http:", "https:")));
        connection.setDoOutput(true);
        connection.getOutputStream().close();
        String redirect = connection.getHeaderField("Location");
        connection.disconnect();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
    }

    private static View dialogView(AppCompatActivity screen, String tag) {
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /** The toolbar's Up arrow. */
    private static void up(Activity screen) {
        Toolbar toolbar = (Toolbar) LoggedInSession.find(screen.getWindow().getDecorView(), Toolbar.class::isInstance);
        LoggedInSession.find(toolbar, v -> v instanceof ImageButton
                && toolbar.getNavigationContentDescription().equals(v.getContentDescription())).performClick();
    }

    /** From home's add button, the kind of post to submit. */
    private static HomeActivity chooseSubmitKind(int kind) {
        HomeActivity home = LoggedInSession.next(LoggedInSession.launcher());
        LoggedInSession.await(() -> LoggedInSession.find(home.getWindow().getDecorView(), FloatingActionButton.class::isInstance) != null);
        LoggedInSession.find(home.getWindow().getDecorView(), FloatingActionButton.class::isInstance).performClick();
        LoggedInSession.await(() -> home.getSupportFragmentManager().findFragmentByTag(ChoiceDialog.FRAGMENT_TAG) != null);
        LoggedInSession.findText(dialogView(home, ChoiceDialog.FRAGMENT_TAG), home.getString(kind)).performClick();
        return home;
    }

    /** The toolbar's Submit, then the confirmation closes the screen. */
    private static void submitAndConfirm(SubmitPostActivity submit) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a device's clock is past the double-tap guard
        shadowOf(submit).clickMenuItem(R.id.menu_submit_post);
        confirm(submit);
    }

    private static void confirm(SubmitPostActivity submit) {
        LoggedInSession.await(() -> submit.getSupportFragmentManager()
                .findFragmentByTag(SubmitPostFragment.ConfirmDialogFragment.FRAGMENT_TAG) != null);
        ((DialogFragment) submit.getSupportFragmentManager()
                .findFragmentByTag(SubmitPostFragment.ConfirmDialogFragment.FRAGMENT_TAG)).dismiss();
        LoggedInSession.await(submit::isFinishing);
    }
}
