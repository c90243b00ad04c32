/*
 * Covers the post and sharing screens with a member logged in against the local server. It tests a
 * feed row's like, menu and share; feed paging; text shared into the app; the post screen with its
 * discussion and comment editor; My shares with sent and scheduled entries; feed subscriptions;
 * author links and document downloads; submitted posts; and comment likes, mentions, deletes and
 * edits. Setup and expected results go through ApiCalls, while LoggedInSession's tap, next, await
 * and waitForTexts drive the UI. Private helpers open the home feed, a post, My shares or a
 * scheduled share by tapping through the screens, and several tests reuse them.
 */
package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.DatePickerDialogFragment;
import com.garlevio.android.voicestorm.activity.WebActivity;
import com.garlevio.android.voicestorm.discussions.CommentActivity;
import com.garlevio.android.voicestorm.discussions.ViewDiscussionsActivity;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.android.voicestorm.myshares.MySharesActivity;
import com.garlevio.android.voicestorm.myshares.ScheduledDetailActivity;
import com.garlevio.android.voicestorm.myshares.ShareDetailActivity;
import com.garlevio.android.voicestorm.sharepost.SharePostActivity;
import com.garlevio.android.voicestorm.submit.SubmitPostActivity;
import com.garlevio.android.voicestorm.submit.SubmittedActivity;
import com.garlevio.android.voicestorm.submit.SubmittedDetailActivity;
import com.garlevio.android.voicestorm.subscriptions.ManageFeedActivity;
import com.garlevio.android.voicestorm.viewpost.ViewPostFullActivity;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiCategory;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.google.gson.JsonObject;
import com.linkedin.android.spyglass.ui.RichEditorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The post and sharing screens, started as the app starts them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {
    /**
     * Id of a post the server holds from the start. Its feed title is the text the helpers search
     * for, and likes and comments on it are read back by this id.
     */
    private static final String SEEDED_POST = "1000";

    /**
     * The server is started and the member logged in before every test, and the server is stopped
     * after it, rather than once per class as in the other test classes.
     */
    @Before
    public void logIn() throws IOException {
        LoggedInSession.startServer();
        LoggedInSession.as("bob");
    }

    @After
    public void stopServer() {
        LoggedInSession.stopServer();
    }

    /** Bob's home screen with its feed loaded. */
    private static HomeActivity home() throws IOException {
        // The feed loads after the screen starts, so the seeded post's title is awaited before
        // callers search its rows.
        HomeActivity home = LoggedInSession.home("bob");
        LoggedInSession.waitForTexts(home, "Welcome to Northwind");
        return home;
    }

    /** The view with the given text in the feed row of the post with the given title. */
    private static View inRow(Activity screen, String title, String text) {
        // Searches only the row of the titled post, so a like, share or count label is taken from
        // that post and not from another row with the same text.
        return LoggedInSession.findText(LoggedInSession.row(LoggedInSession.findText(screen, title)), text);
    }

    /** Opens the seeded post from its title in the home feed. */
    private static ViewPostFullActivity openPost(HomeActivity home) {
        // Tapping the title opens the post screen; it is returned only once it shows the post's
        // own title.
        LoggedInSession.tap(LoggedInSession.findText(home, "Welcome to Northwind"));
        ViewPostFullActivity post = LoggedInSession.next(home);
        LoggedInSession.waitForTexts(post, "Welcome to Northwind");
        return post;
    }

    @Test
    public void feedRowLikesThePostOpensItsMenuAndShares() throws IOException {
        HomeActivity home = home();
        // The like control is a CheckBox, awaited as both checked and enabled before the server is
        // read back.
        CheckBox like = (CheckBox) inRow(home, "Welcome to Northwind", home.getString(R.string.comment_like));
        LoggedInSession.tap(like);
        LoggedInSession.await(() -> like.isChecked() && like.isEnabled());
        // The server's isLikedByUser is read after each tap: true after the first and false after
        // the second.
        assertTrue(ApiCalls.getPost(SEEDED_POST, 209, null).result.isLikedByUser);
        LoggedInSession.tap(like);
        LoggedInSession.await(() -> !like.isChecked() && like.isEnabled());
        assertFalse(ApiCalls.getPost(SEEDED_POST, 209, null).result.isLikedByUser);

        // The row's menu opens as a popup window, taken as the application's latest one and
        // searched for the more-options entry.
        LoggedInSession.tap(LoggedInSession.row(LoggedInSession.findText(home, "Welcome to Northwind")).findViewById(R.id.menu_post));
        LoggedInSession.await(() -> LoggedInSession.findText(shadowOf(home.getApplication()).getLatestPopupWindow().getContentView(),
                home.getString(R.string.post_menu_more_options)) != null);

        // Share in the row starts SharePostActivity.
        LoggedInSession.tap(inRow(home, "Welcome to Northwind", home.getString(R.string.post_share)));
        assertEquals(SharePostActivity.class, LoggedInSession.next(home).getClass());
    }

    @Test
    public void feedLoadsEveryPostOnceAndShowsAYouTubePost() throws IOException {
        // Thirty new posts in one category. The thirtieth also gets the provider type and the
        // provider JSON whose name the test waits for, next to its title.
        for (int i = 1; i <= 30; i++) {
            ApiCalls.postPost(null, null, null, null, null, null, null, "News " + i, null, null, null, i == 30 ? "YouTube" : null,
                    null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, i == 30 ? obj("providerUserName", "Northwind TV") : null,
                    null, null, Collections.singletonList(1), null);
        }
        HomeActivity home = LoggedInSession.home("bob");
        LoggedInSession.waitForTexts(home, "News 30", "Northwind TV");

        RecyclerView feed = (RecyclerView) LoggedInSession.find(home.getWindow().getDecorView(), RecyclerView.class::isInstance);
        // Scrolling to row 24 makes the feed fetch its next page. 34 is the 30 posts made here
        // plus those the server already held.
        feed.scrollToPosition(24);
        LoggedInSession.await(() -> feed.getAdapter().getItemCount() == 34);
        // Scrolling near the end then binds the seeded post's row.
        feed.scrollToPosition(31);
        LoggedInSession.waitForTexts(home, "Welcome to Northwind");
        // Counting distinct post ids in DataStore's stream shows that paging added no post twice:
        // 34 rows must carry 34 ids.
        assertEquals(34, DataStore.getStreamPosts().stream().map(post -> post.postId).distinct().count());
    }

    /**
     * Builds a one-property JSON object, used above as a post's provider data.
     */
    private static JsonObject obj(String name, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(name, value);
        return object;
    }

    @Test
    public void sharedTextOpensTheSubmitScreenWithIt() {
        // share starts the app with text shared from outside. The activity it starts next is
        // SubmitPostActivity, which must show that text.
        Activity main = LoggedInSession.share("https://northwind.example/blog/spring");
        SubmitPostActivity submit = LoggedInSession.next(main);
        LoggedInSession.waitForTexts(submit, "https://northwind.example/blog/spring");
    }

    @Test
    public void postScreenLikesThePostAndOpensTheDiscussionForANewComment() throws IOException {
        HomeActivity home = home();
        ViewPostFullActivity post = openPost(home);
        // On the post screen the like control is found by its label and is a CheckBox as well.
        CheckBox like = (CheckBox) LoggedInSession.findText(post, post.getString(R.string.comment_like));
        LoggedInSession.tap(like);
        LoggedInSession.await(like::isChecked);

        // With no comments yet, the post shows the first-to-comment prompt. It opens the
        // discussion and, right after it, the comment editor.
        LoggedInSession.tap(LoggedInSession.findText(post, post.getString(R.string.discussion_first_to_comment)));
        ViewDiscussionsActivity discussion = LoggedInSession.next(post);
        CommentActivity editor = LoggedInSession.next(discussion);
        ((RichEditorView) editor.findViewById(R.id.mentions_editor)).setText("Great news");
        // The menu item posts the comment, after which the editor finishes and the discussion
        // lists the new text.
        LoggedInSession.pickMenuItem(editor, R.id.menu_add_reply_comment);
        LoggedInSession.await(editor::isFinishing);
        LoggedInSession.waitForTexts(discussion, "Great news");
        // Back presses return through the discussion and the post, and the new count is checked on
        // the post screen and then on the feed row.
        discussion.onBackPressed();
        LoggedInSession.returnTo(post, discussion);
        LoggedInSession.waitForTexts(post, "1 comment");
        post.onBackPressed();
        LoggedInSession.returnTo(home, post);
        assertNotNull(inRow(home, "Welcome to Northwind", "1 comment"));

        // The server holds the comment with its text and with the logged-in member as its creator.
        DsApiDiscussionComment comment = ApiCalls.getComments(SEEDED_POST, null, null, null, 10).result.comments.get(0);
        assertEquals("Great news", comment.commentText);
        assertEquals("Bob Baker", comment.creatorInfo.displayName);
    }

    @Test
    public void mySharesListsTheShareAndOpensItsDetail() throws IOException {
        // A share of another seeded post is made through the API before My shares opens, so the
        // list has an entry.
        ApiCalls.postPostShare("1001", null, null, null, DsApiEnums.ScheduleTypeEnum.Now, null,
                Collections.singletonList(20L), "Look at this", null, null, null, null);
        MySharesActivity shares = openMyShares();
        // The list row shows the shared post's title, while the share message appears in the
        // detail.
        LoggedInSession.await(() -> LoggedInSession.findText(shares, "Spring product line") != null);

        LoggedInSession.tap(LoggedInSession.row(LoggedInSession.findText(shares, "Spring product line")));
        ShareDetailActivity detail = LoggedInSession.next(shares);
        LoggedInSession.await(() -> LoggedInSession.findText(detail, "Look at this") != null);
        assertNotNull(LoggedInSession.findText(detail, "Spring product line"));
    }

    /** My shares, opened as a member does: the home menu's profile, then its My shares control. */
    private static MySharesActivity openMyShares() throws IOException {
        HomeActivity home = LoggedInSession.home("bob");
        // My shares is reached from the profile, which is opened from the home menu.
        LoggedInSession.pickMenuItem(home, R.id.menu_home_profile);
        Activity profile = LoggedInSession.next(home);
        LoggedInSession.waitForTexts(profile, "Bob Baker");
        // The tap goes to the parent of the My shares label.
        LoggedInSession.tap((View) LoggedInSession.findText(profile, profile.getString(R.string.title_activity_shares)).getParent());
        return LoggedInSession.next(profile);
    }

    @Test
    public void scheduledShareIsListedAndDeleted() throws IOException {
        ScheduledDetailActivity detail = openScheduledShare();
        // Delete on the detail closes it, and the server's scheduled list must then be empty.
        LoggedInSession.tap(detail.findViewById(R.id.scheduled_detail_delete));
        LoggedInSession.await(detail::isFinishing);

        assertTrue(ApiCalls.shareGetScheduled(null, null).result.shares.isEmpty());
    }

    @Test
    public void scheduledShareIsMovedToAnotherDay() throws IOException {
        ScheduledDetailActivity detail = openScheduledShare();
        LoggedInSession.tap(detail.findViewById(R.id.scheduled_detail_reschedule));
        // The reschedule control shows DatePickerDialogFragment, whose AlertDialog holds the
        // DatePicker.
        LoggedInSession.await(() -> detail.getSupportFragmentManager().findFragmentByTag(DatePickerDialogFragment.TAG) != null);
        AlertDialog picker = (AlertDialog) ((DialogFragment) detail.getSupportFragmentManager()
                .findFragmentByTag(DatePickerDialogFragment.TAG)).getDialog();
        ((DatePicker) LoggedInSession.find(picker.getWindow().getDecorView(), v -> v instanceof DatePicker)).updateDate(2031, 0, 15);
        // DatePicker months count from 0 and Date.getYear counts years since 1900, so the server
        // check compares against the year given to updateDate minus 1900.
        LoggedInSession.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // The share message stays on the detail while the server's first share date takes the new
        // year.
        LoggedInSession.await(() -> LoggedInSession.findText(detail, "Tomorrow") != null
                && ApiCalls.shareGetScheduled(null, null).result.shares.get(0).shareDates.get(0).getYear() == 131);
    }

    /** Schedules a share for tomorrow and opens it from the scheduled tab of My Shares. */
    private static ScheduledDetailActivity openScheduledShare() throws IOException {
        // A manual schedule with one date a day ahead, since 86,400,000 ms is 24 hours, so the
        // share is listed as scheduled and not as sent.
        ApiCalls.postPostShare("1002", null, null, null, DsApiEnums.ScheduleTypeEnum.Manual,
                Collections.singletonList(new Date(System.currentTimeMillis() + 86_400_000L)),
                Collections.singletonList(20L), "Tomorrow", null, null, null, null);
        MySharesActivity shares = openMyShares();
        // The scheduled tab is selected by tapping its label's parent, and the entry is then
        // listed under its post's title.
        LoggedInSession.waitForTexts(shares, shares.getString(R.string.share_scheduled));
        LoggedInSession.tap((View) LoggedInSession.findText(shares, shares.getString(R.string.share_scheduled)).getParent());
        LoggedInSession.await(() -> LoggedInSession.findText(shares, "Quarterly results") != null);

        LoggedInSession.tap(LoggedInSession.row(LoggedInSession.findText(shares, "Quarterly results")));
        ScheduledDetailActivity detail = LoggedInSession.next(shares);
        // The detail is returned once it shows the share message.
        LoggedInSession.await(() -> LoggedInSession.findText(detail, "Tomorrow") != null);
        return detail;
    }

    @Test
    public void manageFeedSubscribesToACategory() throws IOException {
        HomeActivity home = home();
        // The feed's Spinner opens a popup list. Its manage-subscription entry is awaited, since
        // the list may still be filling when it first opens.
        LoggedInSession.tap(LoggedInSession.find(home.getWindow().getDecorView(), Spinner.class::isInstance));
        ListView choices = (ListView) LoggedInSession.find(shadowOf(home.getApplication()).getLatestPopupWindow().getContentView(),
                ListView.class::isInstance);
        LoggedInSession.await(() -> LoggedInSession.findText(choices, home.getString(R.string.manage_subscription)) != null);
        View manage = LoggedInSession.findText(choices, home.getString(R.string.manage_subscription));
        LoggedInSession.tap(manage);
        ManageFeedActivity screen = LoggedInSession.next(home);
        LoggedInSession.await(() -> LoggedInSession.findText(screen, "Products") != null);

        // Tapping the CheckedTextView in the Products row changes its text to Subscribed at once,
        // before Done sends the change.
        CheckedTextView toggle = (CheckedTextView) LoggedInSession.find(LoggedInSession.row(LoggedInSession.findText(screen, "Products")),
                v -> v instanceof CheckedTextView);
        LoggedInSession.tap(toggle);
        assertEquals("Subscribed", toggle.getText().toString());
        LoggedInSession.pickMenuItem(screen, R.id.menu_done);
        LoggedInSession.await(screen::isFinishing);

        // On the server the second category is Products and is now subscribed, while the first
        // category stays unsubscribed.
        List<DsApiCategory> categories = ApiCalls.getUserSubscriptions(DsApiSession.getInstance().getUserId()).result.categories;
        assertEquals("Products", categories.get(1).name);
        assertTrue(categories.get(1).isSubscribed);
        assertFalse(categories.get(0).isSubscribed);
    }

    @Test
    public void feedPostsAuthorLinkOpensTheAuthorsPage() throws IOException {
        HomeActivity home = home();
        // The author name in that post's row opens WebActivity, and the shadow WebView's last
        // loaded URL must be the author's page.
        LoggedInSession.tap(scrollTo(home, "Meet us at the fair").findViewById(R.id.post_author_name));
        WebActivity screen = LoggedInSession.next(home);
        LoggedInSession.await(() -> screen.findViewById(R.id.post_web_view) != null);

        assertEquals("https://northwind.example/people/ann",
                shadowOf((WebView) screen.findViewById(R.id.post_web_view)).getLastLoadedUrl());
    }

    @Test
    public void feedPostsDocumentIsDownloadedOnceStorageIsAllowed() throws IOException {
        HomeActivity home = home();
        LoggedInSession.tap(LoggedInSession.findText(scrollTo(home, "Price list"), "Price list.pdf"));
        // A one-element array is used because the lambda can only assign to an element of an
        // effectively final local; it keeps the permission request for the grant below.
        ShadowActivity.PermissionsRequest[] asked = new ShadowActivity.PermissionsRequest[1];
        LoggedInSession.await(() -> (asked[0] = shadowOf(home).getLastRequestedPermission()) != null);
        // The test grants the permission and then calls onRequestPermissionsResult itself with a
        // granted result, after which the download starts.
        shadowOf(home.getApplication()).grantPermissions(asked[0].requestedPermissions); // the user allows it
        home.onRequestPermissionsResult(asked[0].requestCode, asked[0].requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // The shadow DownloadManager counts enqueued requests: there must be exactly one, and the
        // queried row's URI must end with the document's files path.
        DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        LoggedInSession.await(() -> shadowOf(downloads).getRequestCount() == 1);
        Cursor download = downloads.query(new DownloadManager.Query());
        assertTrue(download.moveToFirst());
        assertTrue(download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)).endsWith("/files/price-list"));
    }

    /** Scrolls the home feed to its end, as a user does, and gives the row of the post with the title. */
    private static View scrollTo(HomeActivity home, String title) {
        RecyclerView feed = (RecyclerView) LoggedInSession.find(home.getWindow().getDecorView(), RecyclerView.class::isInstance);
        // Scrolling to the last adapter position binds the final rows; with an empty adapter this
        // would be position -1.
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        LoggedInSession.waitForTexts(home, title);
        return LoggedInSession.row(LoggedInSession.findText(home, title));
    }

    @Test
    public void submittedPostsListOpensThePostDetail() throws IOException {
        // This test opens the home screen as another seeded member, whose submitted list holds the
        // titled post.
        HomeActivity home = LoggedInSession.home("ann");
        LoggedInSession.pickMenuItem(home, R.id.menu_home_submitted);
        SubmittedActivity list = LoggedInSession.next(home);
        LoggedInSession.await(() -> LoggedInSession.findText(list, "Quarterly results") != null);

        LoggedInSession.tap(LoggedInSession.findText(list, "Quarterly results"));
        SubmittedDetailActivity detail = LoggedInSession.next(list);
        LoggedInSession.await(() -> LoggedInSession.findText(detail, "Quarterly results") != null);
    }

    @Test
    public void discussionLikesACommentRepliesWithAMentionAndDeletesIt() throws IOException {
        // The comment is created as the logged-in member before the post opens, so the post shows
        // "1 comment".
        ApiCalls.createComment(SEEDED_POST, "Who is coming?", null, null, null, null, null, null);
        ViewPostFullActivity post = openPost(home());
        LoggedInSession.tap(LoggedInSession.findText(post, "1 comment"));
        ViewDiscussionsActivity discussion = LoggedInSession.next(post);
        LoggedInSession.waitForTexts(discussion, "Who is coming?");

        LoggedInSession.tap(LoggedInSession.findText(discussion, discussion.getString(R.string.comment_reply_submit)));
        CommentActivity editor = LoggedInSession.next(discussion);
        EditText text = (EditText) editor.findViewById(R.id.text_editor);
        // Typing the @ prefix makes the editor list matching members, and the suggested name is
        // tapped to insert it as a mention.
        text.append("@Ca");
        LoggedInSession.await(() -> LoggedInSession.findText(editor, "Cat Carter") != null);
        View suggestion = LoggedInSession.findText(editor, "Cat Carter");
        LoggedInSession.tap(suggestion);
        LoggedInSession.pickMenuItem(editor, R.id.menu_add_reply_comment);
        LoggedInSession.returnTo(discussion, editor);

        // the closed editor hears no more of the comment it answered
        LoggedInSession.tap(LoggedInSession.findText(discussion, discussion.getString(R.string.comment_like)));
        // The first Like found belongs to the parent comment, and its label turns to Unlike once
        // the like is taken.
        LoggedInSession.await(() -> LoggedInSession.findText(discussion, discussion.getString(R.string.comment_unlike)) != null);
        // The top-level comment has one like, and the reply, fetched with the parent's id, carries
        // the mention in its entity text.
        DsApiDiscussionComment parent = ApiCalls.getComments(SEEDED_POST, null, null, null, 10).result.comments.get(0);
        assertEquals(1, parent.numberOfLikes);
        assertTrue(ApiCalls.getComments(SEEDED_POST, parent.commentId, null, null, 10).result.comments.get(0)
                .commentTextWithEntities.contains("Cat Carter"));

        LoggedInSession.tap(LoggedInSession.findText(discussion, discussion.getString(R.string.comment_delete)));
        // Delete asks for confirmation, and the dialog's positive button is tapped only after it
        // has a width, that is, once it has been laid out.
        View yes = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        LoggedInSession.await(() -> yes.getWidth() > 0);
        LoggedInSession.tap(yes);
        // Deleting the parent takes its text off the screen and empties the server's top-level
        // list.
        LoggedInSession.await(() -> !LoggedInSession.texts(discussion).contains("Who is coming?"));
        assertTrue(ApiCalls.getComments(SEEDED_POST, null, null, null, 10).result.comments.isEmpty());
        // the reply stays: one comment of two
        discussion.onBackPressed();
        LoggedInSession.returnTo(post, discussion);
        // The post's count then reads "1 comment".
        LoggedInSession.waitForTexts(post, "1 comment");
    }

    @Test
    public void editingAReplyShowsTheCommentItAnswers() throws IOException {
        ApiCalls.createComment(SEEDED_POST, "Who is coming?", null, null, null, null, null, null);
        ViewPostFullActivity post = openPost(home());
        LoggedInSession.tap(LoggedInSession.findText(post, "1 comment"));
        ViewDiscussionsActivity discussion = LoggedInSession.next(post);
        LoggedInSession.waitForTexts(discussion, "Who is coming?");
        LoggedInSession.tap(LoggedInSession.findText(discussion, discussion.getString(R.string.comment_reply_submit)));
        CommentActivity editor = LoggedInSession.next(discussion);
        ((EditText) editor.findViewById(R.id.text_editor)).append("Me");
        // A reply is posted, and the discussion shows it with the parent author's mention in front
        // of the typed text.
        LoggedInSession.pickMenuItem(editor, R.id.menu_add_reply_comment);
        LoggedInSession.returnTo(discussion, editor);

        // The reply is listed after its parent's "1 reply" control is tapped.
        LoggedInSession.tap(LoggedInSession.findText(discussion, "1 reply"));
        LoggedInSession.waitForTexts(discussion, "@Bob Baker Me");
        View reply = LoggedInSession.row(LoggedInSession.findText(discussion, "@Bob Baker Me"));
        LoggedInSession.tap(LoggedInSession.findText(reply, discussion.getString(R.string.comment_edit)));
        // Editing the reply opens an editor that shows the parent comment's author and text,
        // joined by a dot.
        LoggedInSession.waitForTexts(LoggedInSession.next(discussion), "Bob Baker · Who is coming?");
    }

}
