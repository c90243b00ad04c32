package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.type.DsApiPost;

import java.util.ArrayList;
import java.util.List;

/**
 * The header of a post's internal discussion: like, comment and share counts, a "first to comment"
 * prompt, and like, comment and share actions that are reported to the callback. It shows only for
 * posts with internal discussions enabled.
 */
public class DiscussionHeaderView extends LinearLayout implements View.OnClickListener {

    public interface DiscussionCallback {
        void onLikeClicked();

        void onCommentsClicked();

        void onDiscussClicked();

        void onShareClicked();
    }

    /**
     * A row that shows a header and observes its post in DataStore: a change to the post reaches
     * onHeaderUpdated, so the row can draw the header again.
     */
    public interface HeaderListener extends DiscussionCallback, DataStore.ShareDataObserver {
        void onHeaderUpdated(DsApiPost post, int id, Object... result);

        @Override
        default void onPostChanged(DsApiPost post, int flags, Object... args) {
            onHeaderUpdated(post, flags, args);
        }
    }

    private TextView likeCountText;
    private TextView commentCountText;
    private TextView shareCountText;
    private View firstToCommentText;
    private DsApiCheckBox likeCheckBox;
    private DsApiCheckBox shareCheckBox;
    private DiscussionCallback callback;

    public DiscussionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        likeCountText = (TextView) findViewById(R.id.like_count_text);
        commentCountText = (TextView) findViewById(R.id.comment_count_text);
        shareCountText = (TextView) findViewById(R.id.share_count_text);
        firstToCommentText = findViewById(R.id.first_to_comment);
        // The check boxes carry no id of their own: in layout order the first is Like and the
        // second Share, as in the binding's slots 1 and 3.
        List<DsApiCheckBox> checkBoxes = new ArrayList<>();
        findCheckBoxes(this, checkBoxes);
        likeCheckBox = checkBoxes.size() > 0 ? checkBoxes.get(0) : null;
        shareCheckBox = checkBoxes.size() > 1 ? checkBoxes.get(1) : null;
        listen(likeCheckBox);
        listen(shareCheckBox);
        listen(commentCountText);
        listen(firstToCommentText);
        listen(findViewById(R.id.discussion_view_comment_button_container));
    }

    private void listen(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    private static void findCheckBoxes(ViewGroup group, List<DsApiCheckBox> found) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof DsApiCheckBox) {
                found.add((DsApiCheckBox) child);
            } else if (child instanceof ViewGroup) {
                findCheckBoxes((ViewGroup) child, found);
            }
        }
    }

    public void setCallback(DiscussionCallback callback) {
        this.callback = callback;
    }

    public void setEnabledForLike(boolean enabled) {
        if (likeCheckBox != null) {
            likeCheckBox.setEnabled(enabled);
        }
    }

    /**
     * Clears what an earlier post left, so a reused header shows nothing stale before bind.
     */
    public void reset() {
        setCount(likeCountText, 0, 0);
        setCount(commentCountText, 0, 0);
        setCount(shareCountText, 0, 0);
        if (firstToCommentText != null) {
            firstToCommentText.setVisibility(GONE);
        }
        if (likeCheckBox != null) {
            likeCheckBox.setChecked(false);
            likeCheckBox.setEnabled(true);
        }
    }

    public void bindPost(DsApiPost post) {
        bind(post);
    }

    public void bind(DsApiPost post) {
        if (post == null || !post.internalDiscussionsEnabled) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        long comments = post.statistics != null ? post.statistics.commentCount : 0;
        setCount(likeCountText, post.statistics != null ? post.statistics.likeCount : 0, R.plurals.discussion_likes_count);
        setCount(commentCountText, comments, R.plurals.discussion_comments_count);
        setCount(shareCountText, post.statistics != null ? post.statistics.shareCount : 0, R.plurals.discussion_shares_count);
        if (firstToCommentText != null) {
            firstToCommentText.setVisibility(comments == 0 ? VISIBLE : GONE);
        }
        if (likeCheckBox != null) {
            likeCheckBox.setChecked(post.isLikedByUser);
        }
    }

    /**
     * The count with its word ("2 likes"); a count of 0 hides its text.
     */
    private static void setCount(TextView view, long count, int plural) {
        if (view != null) {
            view.setText(count > 0 ? view.getResources().getQuantityString(plural, (int) count, ObjectUtils.formatCount(count)) : null);
            view.setVisibility(count > 0 ? VISIBLE : GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (callback == null) {
            return;
        }
        if (view == likeCheckBox) {
            callback.onLikeClicked();
        } else if (view == shareCheckBox) {
            callback.onShareClicked();
        } else if (view == commentCountText) {
            callback.onCommentsClicked();
        } else {
            callback.onDiscussClicked();
        }
    }
}
