/*
 * Shows one comment's replies in a nested list and loads them page by page through GetCommentsJob
 * requests sent in the background. setPost points the adapter, and the DataStore observation, at a
 * post and comment. The fetch methods queue jobs and show the progress bar. The adapter is
 * registered with DataStore's comment list observable only while a post is set and the view is
 * attached, and any adapter change or insertion hides the progress bar again.
 */
package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;
import com.garlevio.android.voicestorm.databinding.ControllerViewDiscussionCommentsBinding;
import com.garlevio.android.voicestorm.discussions.CommentRepliesAdapter;
import com.garlevio.android.voicestorm.jobs.GetCommentsJob;
import com.garlevio.dsapi.v1.type.DsApiCursors;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;

/**
 * Shows the replies to one comment, nested under it, and fetches them page by page. The list
 * follows DataStore while this view is attached to a window.
 */
public class DiscussionCommentsViewController extends FrameLayout {

    /**
     * Request codes given to GetCommentsJob, telling a first-page request apart from a next-page
     * one.
     */
    private static final int REQUEST_REPLIES = 7341;
    private static final int REQUEST_MORE_REPLIES = 7342;

    private ControllerViewDiscussionCommentsBinding binding;
    private CommentRepliesAdapter adapter;
    private String postId;
    private long commentId;
    /**
     * Whether the adapter is registered with the observable for the current postId and commentId;
     * observe checks it so a register or unregister never runs twice in a row.
     */
    private boolean observing;

    public DiscussionCommentsViewController(Context context) {
        super(context);
    }

    public DiscussionCommentsViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run once before any other method: it builds the list and its adapter.
     */
    public void setupChildViews(BaseToolbarActivity activity) {
        binding = ControllerViewDiscussionCommentsBinding.inflate(LayoutInflater.from(activity), this, true);
        adapter = new CommentRepliesAdapter(activity);
        // Any change to the list means a requested page has arrived.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                binding.progressBar.setVisibility(GONE);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                binding.progressBar.setVisibility(GONE);
            }
        });
        binding.commentsList.setLayoutManager(new LinearLayoutManager(activity));
        // With nested scrolling off, the list moves with its scrolling parent instead of scrolling
        // on its own.
        binding.commentsList.setNestedScrollingEnabled(false);
        binding.commentsList.setAdapter(adapter);
        binding.progressBar.setVisibility(GONE);
        binding.upperCommentLoadingBar.setVisibility(GONE);
        binding.messageView.setVisibility(GONE);
    }

    public CommentRepliesAdapter getAdapter() {
        return adapter;
    }

    public void setPost(String postId, long commentId) {
        // Unregisters while the fields still hold the old ids; after the assignments,
        // observe(false) would look up the new comment's observable and leave the adapter
        // registered with the old one.
        observe(false);
        this.postId = postId;
        this.commentId = commentId;
        adapter.setPost(postId, commentId);
        // Before the view is attached, onAttachedToWindow starts the observation instead.
        if (isAttachedToWindow()) {
            observe(true);
        }
    }

    public void setCommentToHighlight(DsApiDiscussionComment comment) {
        adapter.setSelected(comment);
    }

    /**
     * Drops the replies held for this comment and loads the first page again.
     */
    public void fetchDiscussionComments() {
        DataStore.clearComments(postId, commentId);
        binding.progressBar.setVisibility(VISIBLE);
        // Unlike the next-page request, no afterId is passed, so the job is not tied to a cursor.
        VoiceStormApp.fromContext(getContext()).getMessagingClient()
            .addJobInBackground(new GetCommentsJob(getContext(), REQUEST_REPLIES, postId, commentId, null, null, null));
    }

    /**
     * Loads the next page after the stored cursor. An afterId of 0 or less means there is none.
     */
    public void fetchMoreDiscussionComments() {
        DsApiCursors cursors = DataStore.getCursors(postId, commentId);
        // With an afterId of 0, no job is queued and the progress bar stays as it was.
        if (cursors.afterId > 0) {
            binding.progressBar.setVisibility(VISIBLE);
            VoiceStormApp.fromContext(getContext()).getMessagingClient()
                .addJobInBackground(new GetCommentsJob(getContext(), REQUEST_MORE_REPLIES, postId, commentId, null, cursors.afterId, null));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        observe(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Once detached, the adapter stops receiving DataStore changes until the view is attached
        // again.
        observe(false);
        super.onDetachedFromWindow();
    }

    private void observe(boolean on) {
        // A null postId means setPost has not run, so there is no observable to use. An unchanged
        // state returns early: for example, attaching after setPost already registered does not
        // register the adapter a second time.
        if (on == observing || postId == null) {
            return;
        }
        observing = on;
        if (on) {
            DataStore.getCommentListObservable(postId, commentId).registerObserver(adapter);
        } else {
            DataStore.getCommentListObservable(postId, commentId).unregisterObserver(adapter);
        }
    }
}
