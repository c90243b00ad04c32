/*
 * Turns the DataStore comment list for one post and parent comment into RecyclerView rows, and
 * shows a single placeholder row when that list is empty. The row count is cached in itemCount,
 * where -1 means "recount from DataStore on the next getItemCount call". List-change callbacks
 * either adjust the count in place or reset it to -1. Row clicks from CommentView arrive here:
 * edit and reply go to the CommentListFragment found by tag, while like and delete are queued as
 * background jobs whose errors return through onApiResponse by request id. Comments expanded via
 * onMoreClick are kept in likedComments, so full rebinds keep their replies open until the row is
 * recycled.
 */
package com.garlevio.android.voicestorm.discussions;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;
import com.garlevio.android.voicestorm.jobs.DeleteCommentJob;
import com.garlevio.android.voicestorm.jobs.ToggleLikeJob;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommentRepliesAdapter
    extends com.garlevio.android.voicestorm.EndlessAdapter
    implements CommentView.CommentViewListener, DataStore.CommentListChangeListener {

    private static final String TAG3 = CommentRepliesAdapter.class.getSimpleName();
    /**
     * String resource for the placeholder text. It is package-private because
     * EmptyCommentViewHolder reads it directly; a value of 0 or less falls back to the default
     * text.
     */
    int emptyTextRes;
    private DsApiDiscussionComment selectedComment;
    private RepliesListener listener;
    private boolean isEmpty;
    private long parentCommentId;
    private String postId;
    /**
     * Cached comment count, with -1 meaning stale. For an empty list it stays 0 even though
     * getItemCount reports 1 row, and getItemViewType and getCommentAt rely on that 0 to spot the
     * placeholder.
     */
    private int itemCount;
    /**
     * Comments whose replies were opened through onMoreClick. Membership uses the comment objects'
     * equals and hashCode.
     */
    private Set<DsApiDiscussionComment> likedComments = new HashSet<>();
    private BaseToolbarActivity activity;

    public CommentRepliesAdapter(BaseToolbarActivity activity) {
        this.activity = activity;
        // Ids come from getItemId: the comment id for real rows and -2 for the placeholder.
        setHasStableIds(true);
    }

    /**
     * Resetting the count to -1 makes the next getItemCount read the new list from DataStore. A
     * null commentId is stored as 0.
     */
    public void setPost(@NonNull String postId, Long commentId) {
        itemCount = -1;
        this.postId = postId;
        parentCommentId = (commentId == null) ? 0 : commentId;
        notifyDataSetChanged();
    }

    /**
     * commentId.equals autoboxes the stored long, so the two ids compare by value.
     */
    public boolean isPost(@NonNull String postId, @NonNull Long commentId) {
        return postId.equals(this.postId) && commentId.equals(this.parentCommentId);
    }

    public void setListener(RepliesListener listener) {
        this.listener = listener;
    }

    void setEmptyTextRes(@StringRes int resId) {
        emptyTextRes = resId;
    }

    public boolean isEmptyList() {
        return isEmpty;
    }

    private void addLiked(DsApiDiscussionComment comment) {
        likedComments.add(comment);
    }

    public void setSelected(DsApiDiscussionComment comment) {
        selectedComment = comment;
    }

    /**
     * Detaches the nested replies view and forgets the expanded state, so a later full bind of the
     * same comment starts collapsed.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof CommentViewHolder) {
            ((CommentViewHolder) holder).unbindReplies();
            likedComments.remove(((CommentViewHolder) holder).getComment());
        }
    }

    /**
     * Only pages for this adapter's post and parent are applied. While the placeholder is shown, a
     * full refresh replaces it. Otherwise the page is inserted starting at replyCount: for
     * example, replyCount 10 with 5 new comments inserts positions 10 to 14 and raises itemCount
     * by 5.
     */
    @Override
    public void onCommentsPageLoaded(String postId, Long commentId, int replyCount, List<DsApiDiscussionComment> moreCommentList) {
        if (this.postId.equals(postId) && parentCommentId == commentId) {
            if (isEmpty) {
                onCommentsChanged();
            } else {
                itemCount += moreCommentList.size();
                notifyItemRangeInserted(replyCount, moreCommentList.size());
            }
        }
    }

    /**
     * Marks the count stale and rebinds every row, so the next layout recounts from DataStore.
     */
    @Override
    public void onCommentsChanged() {
        Log.d(TAG3, "onDiscussionCommentsChanged()");
        itemCount = -1;
        notifyDataSetChanged();
    }

    /**
     * The placeholder row cannot simply gain a neighbour, so an empty list gets a full refresh.
     * Otherwise the count grows by one and only the row at commentCount is inserted.
     */
    @Override
    public void onCommentAdded(DsApiDiscussionComment comment, int commentCount) {
        if (isEmpty) {
            onCommentsChanged();
        } else {
            itemCount += 1;
            notifyItemInserted(commentCount);
        }
    }

    @Override
    public void onCommentUpdated(DsApiDiscussionComment comment, int commentCount, String property) {
        // The property name travels as the bind payload, which getPayloadAction reads in
        // onBindViewHolder.
        notifyItemChanged(commentCount, property);
    }

    @Override
    public void onApiResponse(@NonNull DsApiResponse response, int requestId) {
        // Request ids match the jobs queued below: 9857 for like toggles and 4855 for deletes. Any
        // other id is ignored.
        switch (requestId) {
            case 9857: {
                MessageUtils.showMessage(getContext(), ErrorMessages.buildMessage(getContext(),
                    R.string.like_discussion_comment_error, new DsApiError[]{response.error}));
            }
            break;
            case 4855: {
                MessageUtils.showMessage(getContext(), ErrorMessages.buildMessage(getContext(),
                    R.string.delete_discussion_comment_error, new DsApiError[]{response.error}));
            }
            break;
            default:
                break;
        }
    }

    public Context getContext() {
        return activity;
    }

    @Override
    public void onEditClick(@NonNull View v) {
        // Clicks count only when the view's tag is a CommentViewHolder. The actual editing happens
        // in the CommentListFragment, and the listener is told about the row with position -1.
        if (v.getTag() instanceof CommentViewHolder) {
            DsApiDiscussionComment targetComment = ((CommentViewHolder) v.getTag()).getComment();
            CommentListFragment f = (CommentListFragment) getActivity().getSupportFragmentManager().findFragmentByTag(CommentListFragment.FRAGMENT_TAG);
            if (f != null) {
                f.editComment(targetComment);
            }
            if (listener != null) {
                listener.onItemSelected((CommentViewHolder) v.getTag(), -1);
            }
        }
    }

    @Override
    public void onDeleteClick(@NonNull View v) {
        if (v.getTag() instanceof CommentViewHolder) {
            final DsApiDiscussionComment comment = ((CommentViewHolder) v.getTag()).getComment();
            // Nothing is deleted until the user confirms. "Yes" queues a DeleteCommentJob under id
            // 4855 so that failures reach onApiResponse, and "no" just closes the dialog.
            new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .setMessage(getActivity().getString(R.string.submit_delete_comment))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VoiceStormApp.fromContext(getActivity())
                            .getMessagingClient()
                            .addJobInBackground(new DeleteCommentJob(getActivity(), 4855, comment));
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create()
                .show();
        }
    }

    @Override
    public void onLikeClick(@NonNull View v) {
        if (v.getTag() instanceof CommentViewHolder) {
            DsApiDiscussionComment comment = ((CommentViewHolder) v.getTag()).getComment();
            // Asks for the opposite of the comment's current like state, under request id 9857.
            VoiceStormApp.fromContext(getActivity()).getMessagingClient().addJobInBackground(new ToggleLikeJob(getActivity(), 9857,
                comment.postId, comment.parentCommentId, comment.commentId, !comment.isLikedByUser));
        }
    }

    @Override
    public void onLikesCountClick(@NonNull View v) {
        if (v.getTag() instanceof CommentViewHolder) {
            DsApiDiscussionComment comment = ((CommentViewHolder) v.getTag()).getComment();
            // Opens ViewDiscussionsActivity for the clicked comment's post, parent and comment
            // ids.
            ViewDiscussionsActivity.start(getActivity(), comment.postId, comment.parentCommentId, comment.commentId);
        }
    }

    @Override
    public void onReplyClick(@NonNull View v) {
        if (v.getTag() instanceof CommentViewHolder) {
            DsApiDiscussionComment targetComment = ((CommentViewHolder) v.getTag()).getComment();
            CommentListFragment f = (CommentListFragment) getActivity().getSupportFragmentManager().findFragmentByTag(CommentListFragment.FRAGMENT_TAG);
            if (f != null) {
                f.replyToComment(targetComment);
            }
            if (listener != null) {
                listener.onItemSelected((CommentViewHolder) v.getTag(), -1);
            }
        }
    }

    /**
     * Recording the comment before showing replies makes later full binds pass true for
     * showReplies, which keeps the replies open.
     */
    @Override
    public void onMoreClick(@NonNull View v) {
        if (v.getTag() instanceof CommentViewHolder) {
            CommentViewHolder holder = ((CommentViewHolder) v.getTag());
            addLiked(holder.getComment());
            holder.showReplies();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View type 0 is the placeholder, built as a bare TextView and styled by its holder. Every
        // other type inflates the comment layout.
        switch (viewType) {
            case 0:
                TextView text = new TextView(getContext());
                holder = new EmptyCommentViewHolder(this, text);
                break;
            default: {
                View v = LayoutInflater.from(getContext()).inflate(R.layout.item_internal_discussion_comment, parent, false);
                holder = new CommentViewHolder(this, v);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (holder instanceof com.garlevio.android.voicestorm.discussions.EmptyCommentViewHolder) {
            ((com.garlevio.android.voicestorm.discussions.EmptyCommentViewHolder) holder).bind();
        } else {
            // Looked up before the switch because the full bind needs it, even though the payload
            // branches ignore it.
            DsApiDiscussionComment comment = getCommentAt(position);
            // "LIKE" only refreshes the like controls and "ADDED_REPLY" only refreshes the
            // previous-replies control. An empty or unknown action rebinds the whole row.
            switch (getPayloadAction(payloads)) {
                case "LIKE":
                    ((com.garlevio.android.voicestorm.discussions.CommentViewHolder) holder).refreshLikes();
                    break;
                case "ADDED_REPLY":
                    ((com.garlevio.android.voicestorm.discussions.CommentViewHolder) holder).refreshPreviousButton();
                    break;
                default:
                    ((CommentViewHolder) holder).bind(comment, likedComments.contains(comment));
                    break;
            }
        }
    }

    /**
     * Reads only the first payload. A missing payload, or one that is not a String, leaves the
     * action "" (the cast failure is swallowed), which leads to a full bind.
     */
    private String getPayloadAction(@NonNull List payloads) {
        String action = "";
        if (payloads.size() >= 1) {
            try {
                action = (String) payloads.get(0);
            } catch (Exception e) {
                // ignore
            }
        }
        return action;
    }

    public DsApiDiscussionComment getSelected() {
        return selectedComment;
    }

    public void clearSelected() {
        selectedComment = null;
    }

    public DsApiDiscussionComment getCommentAt(int position) {
        // A 0 count with position 0 is the placeholder, which has no comment, so this returns
        // null. Any other position indexes DataStore's list directly and must be in range.
        return itemCount == 0 && position == 0 ? null :
            DataStore.getComments(postId, parentCommentId)
                .get(position);
    }

    @Override
    public int getItemCount() {
        // Recounts only when the cache is stale (-1).
        if (itemCount < 0) {
            itemCount = DataStore.getComments(postId, parentCommentId).size();
        }
        int itemCount = this.itemCount;
        // An empty list is reported as 1 row for the placeholder, while the field keeps 0 because
        // the local variable shadows it. onEmpty fires each time the list turns empty, including
        // the first count, since isEmpty starts false.
        if (itemCount == 0) {
            if (!isEmpty && listener != null) {
                listener.onEmpty();
            }
            isEmpty = true;
            itemCount = 1;
        } else {
            isEmpty = false;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for the placeholder and 5 for a comment. This depends on getItemCount having
        // already set the cached count.
        return itemCount == 0 && position == 0 ? 0 : 5;
    }

    @Override
    public long getItemId(int position) {
        // -2 is the fixed id of the placeholder row, so it never clashes with a comment id.
        return isEmpty ? -2 : getCommentAt(position).commentId;
    }

    public BaseToolbarActivity getActivity() {
        return activity;
    }

    /**
     * onEmpty fires when the list becomes empty; onItemSelected receives the clicked holder and -1
     * from edit and reply.
     */
    public interface RepliesListener {
        void onEmpty();
        void onItemSelected(RecyclerView.ViewHolder holder, int pos);
    }
}
