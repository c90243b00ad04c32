package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.AboutDialogFragment;
import com.garlevio.android.voicestorm.activity.ActivityNavigator.Destination;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.DatePickerDialogFragment;
import com.garlevio.android.voicestorm.activity.WebActivity;
import com.garlevio.android.voicestorm.channel.AddChannelActivity;
import com.garlevio.android.voicestorm.channel.ChannelsActivity;
import com.garlevio.android.voicestorm.channel.VoiceStormCallbackActivity;
import com.garlevio.android.voicestorm.customviews.DsApiCheckBox;
import com.garlevio.android.voicestorm.customviews.OptionsBottomSheet;
import com.garlevio.android.voicestorm.discussions.CommentActivity;
import com.garlevio.android.voicestorm.discussions.CommentReplyActivity;
import com.garlevio.android.voicestorm.discussions.NewCommentFragment;
import com.garlevio.android.voicestorm.discussions.ViewDiscussionsActivity;
import com.garlevio.android.voicestorm.myshares.MySharesActivity;
import com.garlevio.android.voicestorm.myshares.ScheduledDetailActivity;
import com.garlevio.android.voicestorm.myshares.ShareDetailActivity;
import com.garlevio.android.voicestorm.sharepost.SharePostActivity;
import com.garlevio.android.voicestorm.submit.ImportLinkDialog;
import com.garlevio.android.voicestorm.submit.SubmitPostActivity;
import com.garlevio.android.voicestorm.submit.SubmitPostFragment;
import com.garlevio.android.voicestorm.submit.SubmitPostOptionFragment;
import com.garlevio.android.voicestorm.submit.SubmittedActivity;
import com.garlevio.android.voicestorm.submit.SubmittedDetailActivity;
import com.garlevio.android.voicestorm.subscriptions.ManageFeedActivity;
import com.garlevio.android.voicestorm.viewpost.ViewPostFullActivity;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiCategory;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostComment;
import com.linkedin.android.spyglass.ui.RichEditorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The post and sharing screens, started as the app starts them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {
    private static final String SEEDED_POST = "1000";

    @Before
    public void logIn() throws IOException {
        LoggedInSession.startServer();
        LoggedInSession.as("bob");
    }

    @After
    public void stopServer() {
        LoggedInSession.stopServer();
    }

    private static Bundle post(String postId) {
        return BundleBuilder.create().put("com.garlevio.android.voicestorm.PostId", postId).build();
    }

    @Test
    public void viewPostLoadsThePostAndLikesIt() {
        ViewPostFullActivity screen = LoggedInSession.start(Destination.ViewPostFull, post(SEEDED_POST));
        LoggedInSession.await(() -> DataStore.getPost(SEEDED_POST) != null
                && screen.getSupportFragmentManager().findFragmentById(R.id.container) != null
                && screen.getSupportFragmentManager().findFragmentById(R.id.container).getView() != null);
        assertEquals("Welcome to Northwind", ((TextView) screen.findViewById(R.id.post_title)).getText().toString());

        LoggedInSession.find(screen.findViewById(R.id.post_discussion_header_view), v -> v instanceof DsApiCheckBox).performClick();
        LoggedInSession.await(() -> DataStore.getPost(SEEDED_POST).isLikedByUser);
    }

    @Test
    public void sharePostSharesNowToTheDefaultChannel() {
        SharePostActivity screen = shareWithOption(1);

        assertEquals(screen.getString(R.string.share_success),
                shadowOf(screen).getResultIntent().getStringExtra("BUNDLE_SHARE_SUCCESS_MESSAGE"));
        DsApiPostComment share = ApiCalls.getPostComments(SEEDED_POST, 0, 10, 0, false).result.comments.get(0);
        assertEquals("Bob on Twitter", share.channels.get(0).displayName);
    }

    @Test
    public void shareLeftToTheServerIsScheduled() {
        SharePostActivity screen = shareWithOption(2);

        assertEquals(screen.getString(R.string.scheduled_confirmation_message),
                shadowOf(screen).getResultIntent().getStringExtra("BUNDLE_SHARE_SUCCESS_MESSAGE"));
        assertEquals(SEEDED_POST, ApiCalls.shareGetScheduled(null, null).result.shares.get(0).postId);
    }

    /** Shares the seeded post from the share screen with the given schedule option. */
    private static SharePostActivity shareWithOption(int option) {
        storePost(SEEDED_POST);
        SharePostActivity screen = LoggedInSession.start(Destination.SharePost, post(SEEDED_POST));

        screen.findViewById(R.id.share_button).performClick();
        LoggedInSession.await(() -> screen.getSupportFragmentManager().findFragmentByTag(OptionsBottomSheet.TAG) != null);
        screen.getSupportFragmentManager().findFragmentByTag(OptionsBottomSheet.TAG).getView().findViewWithTag(option).performClick();
        LoggedInSession.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return screen;
    }

    @Test
    public void mySharesListsTheShareAndOpensItsDetail() {
        ApiCalls.postPostShare("1001", null, null, null, DsApiEnums.ScheduleTypeEnum.Now, null,
                Collections.singletonList(20L), "Look at this", null, null, null, null);
        MySharesActivity shares = LoggedInSession.start(Destination.MyShares, null);
        LoggedInSession.await(() -> LoggedInSession.findText(shares, "Spring product line") != null);

        LoggedInSession.row(LoggedInSession.findText(shares, "Spring product line")).performClick();
        ShareDetailActivity detail = LoggedInSession.next(shares);
        LoggedInSession.await(() -> LoggedInSession.findText(detail, "Look at this") != null);
        assertNotNull(LoggedInSession.findText(detail, "Spring product line"));
    }

    @Test
    public void scheduledShareIsListedAndDeleted() {
        ScheduledDetailActivity detail = openScheduledShare();
        detail.findViewById(R.id.scheduled_detail_delete).performClick();
        LoggedInSession.await(detail::isFinishing);

        assertTrue(ApiCalls.shareGetScheduled(null, null).result.shares.isEmpty());
    }

    @Test
    public void scheduledShareIsMovedToAnotherDay() {
        ScheduledDetailActivity detail = openScheduledShare();
        detail.findViewById(R.id.scheduled_detail_reschedule).performClick();
        LoggedInSession.await(() -> detail.getSupportFragmentManager().findFragmentByTag(DatePickerDialogFragment.TAG) != null);
        AlertDialog picker = (AlertDialog) ((DialogFragment) detail.getSupportFragmentManager()
                .findFragmentByTag(DatePickerDialogFragment.TAG)).getDialog();
        ((DatePicker) LoggedInSession.find(picker.getWindow().getDecorView(), v -> v instanceof DatePicker)).updateDate(2031, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedInSession.await(() -> LoggedInSession.findText(detail, "Tomorrow") != null
                && ApiCalls.shareGetScheduled(null, null).result.shares.get(0).shareDates.get(0).getYear() == 131);
    }

    /** Schedules a share for tomorrow and opens it from the scheduled tab of My Shares. */
    private static ScheduledDetailActivity openScheduledShare() {
        ApiCalls.postPostShare("1002", null, null, null, DsApiEnums.ScheduleTypeEnum.Manual,
                Collections.singletonList(new Date(System.currentTimeMillis() + 86_400_000L)),
                Collections.singletonList(20L), "Tomorrow", null, null, null, null);
        MySharesActivity shares = LoggedInSession.start(Destination.MyShares,
                BundleBuilder.create().put("BUNDLE_OPEN_TAB_POS", 1).build());
        LoggedInSession.await(() -> LoggedInSession.findText(shares, "Quarterly results") != null);

        LoggedInSession.row(LoggedInSession.findText(shares, "Quarterly results")).performClick();
        ScheduledDetailActivity detail = LoggedInSession.next(shares);
        LoggedInSession.await(() -> LoggedInSession.findText(detail, "Tomorrow") != null);
        return detail;
    }

    @Test
    public void submitPostSendsTheTitleAndCloses() {
        SubmitPostActivity screen = LoggedInSession.start(Destination.SubmitPost, null);
        LoggedInSession.await(() -> screen.findViewById(R.id.submit_post_title) != null);

        screen.findViewById(R.id.submit_post_title).performClick();
        ((EditText) LoggedInSession.find(screen.getWindow().getDecorView(), View::isFocused)).setText("Our new office");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a device's clock is past the double-tap guard
        shadowOf(screen).clickMenuItem(R.id.menu_submit_post);
        LoggedInSession.await(() -> screen.getSupportFragmentManager()
                .findFragmentByTag(SubmitPostFragment.ConfirmDialogFragment.FRAGMENT_TAG) != null);
        ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(SubmitPostFragment.ConfirmDialogFragment.FRAGMENT_TAG)).dismiss();
        LoggedInSession.await(screen::isFinishing);

        List<DsApiPost> mine = ApiCalls.getUserPosts(DsApiSession.getInstance().getUserId(), 0, false, 0, 10).result.posts;
        assertEquals("Our new office", mine.get(mine.size() - 1).title);
    }

    @Test
    public void importedLinkOpensInTheSubmitScreen() {
        SubmittedActivity host = LoggedInSession.start(Destination.SubmittedPost, null);
        host.getSupportFragmentManager().beginTransaction()
                .add(SubmitPostOptionFragment.newInstance(), SubmitPostOptionFragment.FRAGMENT_TAG).commitNow();
        LoggedInSession.await(() -> host.getSupportFragmentManager().findFragmentByTag(ChoiceDialog.FRAGMENT_TAG) != null);

        View choices = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(ChoiceDialog.FRAGMENT_TAG))
                .getDialog().getWindow().getDecorView();
        LoggedInSession.findText(choices, host.getString(R.string.submit_post_dialog_link)).performClick();
        LoggedInSession.await(() -> host.getSupportFragmentManager().findFragmentByTag(ImportLinkDialog.FRAGMENT_TAG) != null);
        View dialog = host.getSupportFragmentManager().findFragmentByTag(ImportLinkDialog.FRAGMENT_TAG).getView();
        ((EditText) dialog.findViewById(R.id.import_link_edit)).setText("https://northwind.example/blog/launch");
        dialog.findViewById(R.id.import_link_import).performClick();

        SubmitPostActivity submit = LoggedInSession.next(host);
        LoggedInSession.await(() -> submit.findViewById(R.id.submit_post_title) != null);
        assertEquals("https://northwind.example/blog/launch",
                ((TextView) submit.findViewById(R.id.submit_post_title)).getText().toString());
    }

    @Test
    public void addChannelScreenUnlinksAChannel() throws IOException {
        LoggedInSession.as("ann");
        AddChannelActivity screen = LoggedInSession.start(Destination.AddChannel, null);
        LoggedInSession.await(() -> LoggedInSession.findText(screen, "Twitter") != null);

        ((View) LoggedInSession.findText(screen, "Twitter").getParent()).performClick();
        LoggedInSession.await(() -> screen.getSupportFragmentManager().findFragmentByTag(ChoiceDialog.FRAGMENT_TAG) != null);
        View choices = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(ChoiceDialog.FRAGMENT_TAG))
                .getDialog().getWindow().getDecorView();
        LoggedInSession.find(choices, v -> v instanceof TextView && ((TextView) v).getText().toString().contains("Ann on Twitter")).performClick();
        LoggedInSession.await(() -> DsApiSession.getInstance().getUser().channels.isEmpty());

        assertTrue(ApiCalls.getUser(3).result.channels.isEmpty());
    }

    @Test
    public void manageFeedSubscribesToACategory() {
        ManageFeedActivity screen = LoggedInSession.start(Destination.ManageFeedActivity, null);
        LoggedInSession.await(() -> LoggedInSession.findText(screen, "Products") != null);

        LoggedInSession.find(LoggedInSession.row(LoggedInSession.findText(screen, "Products")),
                v -> v instanceof CheckedTextView).performClick();
        shadowOf(screen).clickMenuItem(R.id.menu_done);
        LoggedInSession.await(screen::isFinishing);

        List<DsApiCategory> categories = ApiCalls.getUserSubscriptions(DsApiSession.getInstance().getUserId()).result.categories;
        assertEquals("Products", categories.get(1).name);
        assertTrue(categories.get(1).isSubscribed);
        assertFalse(categories.get(0).isSubscribed);
    }

    @Test
    public void webScreenLoadsTheAuthorsPage() {
        WebActivity screen = LoggedInSession.start(WebActivity.class, BundleBuilder.create()
                .put("com.garlevio.android.voicestorm.PostUrl", "https://northwind.example/people/ann").build());
        LoggedInSession.await(() -> screen.findViewById(R.id.post_web_view) != null);

        assertEquals("https://northwind.example/people/ann",
                shadowOf((WebView) screen.findViewById(R.id.post_web_view)).getLastLoadedUrl());

        ActivityNavigator.launch(screen, Destination.About);
        LoggedInSession.await(() -> screen.getSupportFragmentManager().findFragmentByTag(AboutDialogFragment.FRAGMENT_TAG) != null);
        View about = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(AboutDialogFragment.FRAGMENT_TAG))
                .getDialog().getWindow().getDecorView();
        assertEquals("Northwind's advocacy community.", ((TextView) about.findViewById(R.id.about_page)).getText().toString());
    }

    @Test
    public void submittedPostsListOpensThePostDetail() throws IOException {
        LoggedInSession.as("ann");
        SubmittedActivity list = LoggedInSession.start(Destination.SubmittedPost, null);
        LoggedInSession.await(() -> LoggedInSession.findText(list, "Quarterly results") != null);

        LoggedInSession.findText(list, "Quarterly results").performClick();
        SubmittedDetailActivity detail = LoggedInSession.next(list);
        LoggedInSession.await(() -> LoggedInSession.findText(detail, "Quarterly results") != null);
    }

    @Test
    public void addChannelCallbackReportsTheAddedChannel() {
        AddChannelActivity screen = LoggedInSession.start(Destination.AddChannel, null);
        LoggedInSession.await(() -> LoggedInSession.findText(screen, "Twitter") != null);

        Robolectric.buildActivity(VoiceStormCallbackActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("voicestorm://AddChannel#VoiceStormSocialCallback&userChannelId=20"))).setup();
        LoggedInSession.await(() -> LoggedInSession.findText(screen, "Twitter account added.") != null);
    }

    @Test
    public void channelPickerReturnsTheCheckedChannel() {
        storePost(SEEDED_POST);
        ChannelsActivity screen = LoggedInSession.start(Destination.Channels, BundleBuilder.create()
                .put("com.garlevio.android.voicestorm.PostId", SEEDED_POST)
                .putLongArray("BUNDLE_SELECTED_CHANNEL_IDS", new long[0]).build());
        LoggedInSession.await(() -> screen.findViewById(R.id.channel_check) != null);

        screen.findViewById(R.id.channel_check).performClick();
        shadowOf(screen).clickMenuItem(R.id.menu_done);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertArrayEquals(new long[]{20}, shadowOf(screen).getResultIntent().getLongArrayExtra("BUNDLE_SELECTED_CHANNEL_IDS"));
    }

    @Test
    public void discussionShowsTheCommentsAndLikesOne() {
        String postId = "1001";
        storePost(postId);
        ApiCalls.createComment(postId, "First!", null, null, null, null, null, null);
        ViewDiscussionsActivity screen = LoggedInSession.start(Destination.ViewDiscussions, post(postId));
        LoggedInSession.await(() -> LoggedInSession.findText(screen, "First!") != null);

        LoggedInSession.findText(screen, screen.getString(R.string.comment_like)).performClick();
        LoggedInSession.await(() -> LoggedInSession.findText(screen, screen.getString(R.string.comment_unlike)) != null);
        assertEquals(1, ApiCalls.getComments(postId, null, null, null, 10).result.comments.get(0).numberOfLikes);
    }

    @Test
    public void replyToACommentIsPostedUnderIt() {
        String postId = "1002";
        storePost(postId);
        long parentId = ApiCalls.createComment(postId, "Who is coming?", null, null, null, null, null, null).result.commentId;
        CommentReplyActivity replies = LoggedInSession.start(Destination.CommentReply, BundleBuilder.create()
                .put("com.garlevio.android.voicestorm.PostId", postId)
                .putLong("com.garlevio.android.voicestorm.ParentCommentId", parentId)
                .build());
        LoggedInSession.await(() -> LoggedInSession.findText(replies, "Who is coming?") != null);

        LoggedInSession.findText(replies, replies.getString(R.string.comment_reply_submit)).performClick();
        CommentActivity editor = LoggedInSession.next(replies);
        LoggedInSession.await(() -> editor.findViewById(R.id.mentions_editor) != null);
        ((RichEditorView) editor.findViewById(R.id.mentions_editor)).setText("Me");
        shadowOf(editor).clickMenuItem(R.id.menu_add_reply_comment);
        LoggedInSession.await(() -> LoggedInSession.findText(replies, "Me") != null);

        assertEquals("Me", ApiCalls.getComments(postId, parentId, null, null, 10).result.comments.get(0).commentText);
        assertEquals(1, ApiCalls.getComments(postId, null, null, null, 10).result.comments.size());
    }

    @Test
    public void newCommentIsPostedToTheDiscussion() {
        storePost(SEEDED_POST);
        CommentActivity screen = LoggedInSession.start(Destination.Comment, BundleBuilder.create()
                .put("com.garlevio.android.voicestorm.PostId", SEEDED_POST)
                .putInt(NewCommentFragment.COMMENT_TYPE_KEY, CommentActivity.CommentType.NEW.ordinal())
                .build());

        ((RichEditorView) screen.findViewById(R.id.mentions_editor)).setText("Great news");
        shadowOf(screen).clickMenuItem(R.id.menu_add_reply_comment);
        LoggedInSession.await(screen::isFinishing);

        DsApiDiscussionComment comment = ApiCalls.getComments(SEEDED_POST, null, null, null, 10).result.comments.get(0);
        assertEquals("Great news", comment.commentText);
        assertEquals("Bob Baker", comment.creatorInfo.displayName);
    }

    /** Loads a post into DataStore as the feed does before a post screen opens. */
    private static void storePost(String postId) {
        DataStore.storePosts(ApiCalls.getPosts(Collections.singletonList(postId), 209, null).result.posts);
    }
}
