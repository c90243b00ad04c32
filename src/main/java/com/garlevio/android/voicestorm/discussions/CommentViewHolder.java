/*
 * Binds one comment row through a CommentView presenter and can open a nested replies list under
 * it using a DiscussionCommentsViewController created on demand. On bind, the row flashes a
 * highlight when it is the adapter's selected comment, or schedules its replies to open when the
 * selected comment is one of its replies. While replies are open, the holder observes that
 * comment's DataStore observable and updates its previous-replies control. unbindReplies, called
 * by the adapter when the row is recycled, unregisters it and drops the controller.
 */
package com.garlevio.android.voicestorm.discussions;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.customviews.DiscussionCommentsViewController;
import com.garlevio.android.voicestorm.databinding.ItemInternalDiscussionCommentBinding;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;

public class CommentViewHolder
    extends RecyclerView.ViewHolder
    implements DataStore.CommentChangeListener{

    private static final String TAG = CommentViewHolder.class.getSimpleName();
    private DsApiDiscussionComment comment;
    private DiscussionCommentsViewController repliesController;
    private Runnable showRepliesRunnable;
    private CommentRepliesAdapter adapter;
    private CommentView commentPresenter;

    CommentViewHolder(CommentRepliesAdapter adapter, View v) {
        super(v);
        this.adapter = adapter;
        ItemInternalDiscussionCommentBinding itemBinding = DataBindingUtil.bind(v);
        commentPresenter = new CommentView(v.getContext(), itemBinding);
        // Clicks in the row go to the adapter's CommentViewListener methods.
        commentPresenter.setListener(adapter);
    }

    /**
     * A null showReplies leaves an existing replies view untouched, true points it at this comment
     * and shows it, and false hides it. Nothing happens to replies if showReplies was never
     * called, because the controller does not exist yet.
     */
    public void bind(DsApiDiscussionComment item, Boolean showReplies) {
        comment = item;
        commentPresenter.bind(item, false);
        commentPresenter.getBinding()
            .setViewHolder(this);
        highlightOrScheduleReplies();
        if (repliesController != null && showReplies != null) {
            if (showReplies) {
                repliesController.setVisibility(View.VISIBLE);
                repliesController.setPost(comment.postId, comment.commentId);
            } else {
                repliesController.setVisibility(View.GONE);
            }
        }
    }

    private void highlightOrScheduleReplies() {
        final DsApiDiscussionComment selected = adapter.getSelected();
        if (selected != null) {
            if (selected.commentId == comment.commentId) {
                // Fades from the primary colour at alpha 0x23 to the same hue fully transparent
                // over 2 seconds. For example, a primary of 0xFF3366CC animates from 0x233366CC to
                // 0x003366CC.
                final ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                    0x23000000 | (VoiceStormApp.getPrimaryColor() & 0x00FFFFFF), VoiceStormApp.getPrimaryColor() & 0x00FFFFFF);
                colorAnimator.setDuration(2000);
                colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        commentPresenter.getBinding().getRoot().setBackgroundColor((Integer) colorAnimator.getAnimatedValue());
                    }
                });
                // The selection is cleared before the animation starts, so later binds don't flash
                // again.
                adapter.clearSelected();
                colorAnimator.start();
            } else if (selected.parentCommentId == comment.commentId && showRepliesRunnable == null &&
                !isRepliesVisible()) {
                showRepliesRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (selected.parentCommentId == comment.commentId) {
                            showReplies();
                        }
                    }
                };
                commentPresenter.getBinding().previousRepliesText.postDelayed(showRepliesRunnable, 500);
            }
        }
    }

    public void refreshLikes() {
        commentPresenter.updateLikes();
    }

    public void refreshPreviousButton() {
        // The presenter's own replies control is refreshed only while the nested list is not
        // showing.
        if (repliesController == null || repliesController.getVisibility() != View.VISIBLE) {
            commentPresenter.updateReplies();
        }
    }

    public void showReplies() {
        // The controller is built once per holder and survives rebinds until unbindReplies.
        if (repliesController == null) {
            repliesController = new DiscussionCommentsViewController(adapter.getActivity());
            repliesController.setupChildViews(adapter.getActivity());
        }
        commentPresenter.getBinding().repliesContainer.setVisibility(View.VISIBLE);
        // If the controller already shows this comment, the next page is loaded. Otherwise it is
        // retargeted, told which reply to highlight, loaded from the start, and this holder begins
        // observing the comment.
        if (repliesController.getAdapter().isPost(comment.postId, comment.commentId)) {
            repliesController.fetchMoreDiscussionComments();
        } else {
            repliesController.setPost(comment.postId, comment.commentId);
            repliesController.setCommentToHighlight(adapter.getSelected());
            repliesController.fetchDiscussionComments();
            DataStore.getCommentObservable(comment.postId, comment.commentId).registerObserver(this);
        }
        // Emptying the container first ensures the controller is its only child.
        commentPresenter.getBinding().repliesContainer.removeAllViews();
        commentPresenter.getBinding().repliesContainer.addView(repliesController);
    }

    public boolean isRepliesVisible() {
        return commentPresenter.getBinding().repliesContainer.getVisibility() == View.VISIBLE;
    }

    public DsApiDiscussionComment getComment() {
        return comment;
    }

    void unbindReplies() {
        // Unregisters only if registered, since showReplies may never have run for this comment.
        // Setting the controller to null makes the next showReplies build a new one.
        DataStore.CommentObservable commentObservable = DataStore.getCommentObservable(comment.postId, comment.commentId);
        if (commentObservable.isRegistered(this)) {
            Log.d(TAG, "unregisterObserver() for " + comment.commentText);
            commentObservable.unregisterObserver(this);
        }
        commentPresenter.getBinding().repliesContainer.removeView(repliesController);
        repliesController = null;
    }

    @Override
    public void hideLoadingSpinner() {
    }

    @Override
    public void hideEarlierButton() {
        commentPresenter.getBinding().previousRepliesText.setVisibility(View.GONE);
    }

    @Override
    public void showEarlierButton() {
        // Counts replies not yet shown: 12 replies with 5 rows loaded gives 7, stored as the
        // comment layout's tag. The replies controller must already exist.
        long showingEarlierReplies = comment.numberOfReplies - repliesController.getAdapter().getItemCount();
        commentPresenter.getBinding().previousRepliesText.setVisibility(View.VISIBLE);
        commentPresenter.getBinding().commentLayout.setTag(showingEarlierReplies);
        commentPresenter.getBinding().previousRepliesText.setText(adapter.getActivity()
            .getString(R.string.comment_show_previous_replies));
    }

    @Override
    public void hideSpinnerOnEnd() {
    }
}
