/*
 * Shows one parent comment at the top and its replies in a reversed list below it, for the post id
 * and parent comment id given in the arguments. onCreate reads the arguments and the paging
 * cursors. onCreateView binds the parent comment (fetching it when DataStore lacks it), sets up
 * CommentRepliesAdapter, registers observers and starts the first page load unless the replies
 * were preloaded. Each like, delete, fetch and paging request is a background job with a fixed
 * request id, which onApiResponse uses to pick the error text and the retry method. The observers
 * registered in onCreateView are removed in onDestroyView, so the two must stay paired.
 */
package com.garlevio.android.voicestorm.discussions;

import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.birbit.android.jobqueue.JobManager;
import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.CommentPermissions;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.EndlessAdapter;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.MessageDialog;
import com.garlevio.android.voicestorm.databinding.CommentReplyListFragmentBinding;
import com.garlevio.android.voicestorm.jobs.DeleteCommentJob;
import com.garlevio.android.voicestorm.jobs.GetCommentsJob;
import com.garlevio.android.voicestorm.jobs.GetIndividualCommentJob;
import com.garlevio.android.voicestorm.jobs.ToggleLikeJob;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiCursors;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;

import java.util.List;

public class CommentReplyFragment
    extends BaseFragment
    implements View.OnClickListener, MessageDialog.DialogButtonListener, CommentView.CommentViewListener,
    DataStore.CommentChangeListener, DataStore.CommentListChangeListener,
    EndlessAdapter.OnLoadMoreListener {

    public static final String FRAGMENT_TAG = CommentReplyFragment.class.getName() + ".FRAGMENT_TAG";
    public static final String tag = CommentReplyFragment.class.getSimpleName();
    /**
     * Argument key: when true, the stored replies are kept and no initial fetch is made.
     */
    public static final String preloadedArgKey = tag + "isPreloaded";
    CommentRepliesAdapter repliesAdapter;
    CommentView parentCommentView;
    CommentReplyListFragmentBinding binding;
    JobManager apiClient;
    long parentCommentId;
    /**
     * Snapshot of DataStore paging cursors. It is re-read before each page request because loading
     * pages changes them.
     */
    DsApiCursors cursors;
    boolean preloaded;
    String postId;

    public static CommentReplyFragment newInstance(@NonNull Bundle args) {
        // Only the presence of the two keys is checked, not their values. A missing key throws
        // IllegalArgumentException.
        if (!args.containsKey("com.garlevio.android.voicestorm.PostId")
            || !args.containsKey("com.garlevio.android.voicestorm.ParentCommentId")) {
            throw new IllegalArgumentException("args must contain post id and parent comment id");
        }
        CommentReplyFragment f = new CommentReplyFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getOwnArguments();
        postId = args.getString("com.garlevio.android.voicestorm.PostId");
        parentCommentId = args.getLong("com.garlevio.android.voicestorm.ParentCommentId");
        preloaded = args.getBoolean(preloadedArgKey);
        apiClient = VoiceStormApp.fromContext(getActivity()).getMessagingClient();
        // This first snapshot decides whether the earlier-comments button starts visible.
        cursors = DataStore.getCursors(postId, parentCommentId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_comment_reply_list, container, false);
        // A fixed transition name lets a shared-element transition match the parent comment view.
        ViewCompat.setTransitionName(binding.parentComment.commentLayout, "transitionParentCommentView");
        parentCommentView = new CommentView(getContext(), binding.parentComment);
        DsApiDiscussionComment parentComment = DataStore.findComment(postId, parentCommentId);
        // When the parent is not cached, the fetch runs in the background and the view is bound
        // with null for now. The comment-change callbacks below rebind it later.
        if (parentComment == null) {
            fetchParentComment();
        }
        parentCommentView.bind(parentComment, true);
        parentCommentView.setListener(this);
        LinearLayoutManager layoutManager = (LinearLayoutManager) binding.repliesList.getLayoutManager();
        // With reverse layout, position 0 sits at the bottom of the list.
        layoutManager.setReverseLayout(true);
        repliesAdapter = new CommentRepliesAdapter(getHostActivity());
        repliesAdapter.setPost(postId, parentCommentId);
        repliesAdapter.setEmptyTextRes(R.string.comment_reply_empty_list);
        // Reaching the end of the list calls onLastItemReached, which loads later replies.
        repliesAdapter.setLoadMoreListener(this);
        binding.repliesList.setNestedScrollingEnabled(false);
        binding.repliesList.setHasFixedSize(false);
        binding.repliesList.setAdapter(repliesAdapter);
        binding.repliesList.setItemAnimator(MessageUtils.createItemAnimator());
        binding.earlierCommentsText.setText(getString(R.string.comment_reply_show_earlier_comments));
        // Older replies exist only when beforeId is positive, so the button is hidden otherwise.
        binding.earlierCommentsButton.setVisibility(cursors.beforeId > 0 ? View.VISIBLE : View.GONE);
        binding.earlierCommentsButton.setOnClickListener(this);
        DataStore.getPostObservable(postId).registerObserver(this);
        // The adapter observes the reply list itself, while this fragment observes the post and
        // the parent comment.
        DataStore.getCommentListObservable(postId, parentCommentId).registerObserver(repliesAdapter);
        DataStore.getCommentObservable(postId, parentCommentId).registerObserver(this);
        // The reply button appears and gets a click handler only when CommentPermissions allows
        // commenting; otherwise it is hidden and its handler removed.
        if (CommentPermissions.canComment()) {
            binding.replyButton.setVisibility(View.VISIBLE);
            binding.replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onReplyClick(view);
                }
            });
        } else {
            binding.replyButton.setVisibility(View.GONE);
            binding.replyButton.setOnClickListener(null);
        }
        setHasOptionsMenu(true);
        checkAndFetchComments();
        return binding.getRoot();
    }

    /**
     * Its name is passed as a string to createCallback in onApiResponse for retries, so renaming
     * it breaks the retry. Clearing the stored replies before the fetch makes the list hold only
     * the fresh load, under request id 3213.
     */
    @CallbackKeep
    private void checkAndFetchComments() {
        if (!preloaded) {
            DataStore.clearComments(postId, parentCommentId);
            apiClient.addJobInBackground(new GetCommentsJob(getContext(), 3213, postId, parentCommentId, null, null, null));
        }
    }

    /**
     * Request id 5365; retried by name through createCallback after errors.
     */
    @CallbackKeep
    public void fetchParentComment() {
        VoiceStormApp.fromContext(getContext())
            .getMessagingClient()
            .addJobInBackground(new GetIndividualCommentJob(getContext(), 5365, postId, parentCommentId));
    }

    @Override
    public void onDestroyView() {
        // Mirrors the three registrations in onCreateView, so they are not left registered after
        // the view is destroyed.
        DataStore.getPostObservable(postId).unregisterObserver(this);
        DataStore.getCommentListObservable(postId, parentCommentId).unregisterObserver(repliesAdapter);
        DataStore.getCommentObservable(postId, parentCommentId).unregisterObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the menu so this screen shows no options items.
        menu.clear();
    }

    @Override
    public void onLikeClick(@NonNull View view) {
        // Acts on the parent comment looked up by id, not on the clicked view, and requests the
        // opposite like state under id 84625.
        DsApiDiscussionComment comment = DataStore.findComment(postId, parentCommentId);
        if (comment != null) {
            VoiceStormApp.fromContext(getContext())
                .getMessagingClient()
                .addJobInBackground(new ToggleLikeJob(getContext(), 84625, postId,
                    comment.commentId, !comment.isLikedByUser));
        }
    }

    @Override
    public void onLikesCountClick(@NonNull View view) { // show who liked this
        DsApiDiscussionComment comment = DataStore.findComment(postId, parentCommentId);
        // Opens the likers list only when there is at least one like. Adding it to the back stack
        // means Back removes it.
        if (comment != null && comment.numberOfLikes >= 1) {
            getFragmentManager()
                .beginTransaction()
                .add(R.id.container, CommentLikesFragment.newInstance(BundleBuilder.create()
                    .putString("com.garlevio.android.voicestorm.PostId", postId)
                    .putLong("com.garlevio.android.voicestorm.ParentCommentId", comment.commentId)
                    .build()), CommentLikesFragment.FRAGMENT_TAG)
                .addToBackStack(CommentLikesFragment.FRAGMENT_TAG)
                .commit();
        }
    }

    @Override
    public void onReplyClick(@NonNull View view) { // add a reply to this
        // Creator info is needed to start a reply, so nothing happens when the parent is not in
        // DataStore.
        DsApiDiscussionComment parentComment = DataStore.findComment(postId, parentCommentId);
        if (parentComment == null) {
            return;
        }
        CommentActivity.start(getActivity(), postId, parentCommentId, 0, parentComment.creatorInfo, CommentActivity.CommentType.REPLY);
    }

    @Override
    public void onEditClick(@NonNull View view) { // edit this comment
        // Passes 0 as the parent and parentCommentId as the comment to edit.
        CommentActivity.start(getActivity(), postId, 0, parentCommentId, null, CommentActivity.CommentType.EDIT);
    }

    @Override
    public void onMoreClick(@NonNull View view) {
    }

    @Override
    public void onDeleteClick(@NonNull View view) {
        // The confirmation result comes back through onDialogButtonPressed, because this fragment
        // is passed as the button listener.
        MessageDialog.showConfirmDialog(this, false, null,
            getContext().getResources().getString(R.string.submit_delete_comment),
            null, this, null);
    }

    @Override
    public void onDialogButtonPressed(Bundle args) {
        // Only the positive button deletes, queuing the job under id 4855 so that errors reach
        // onApiResponse.
        switch (args.getInt(MessageDialog.BUTTON_WHICH_KEY)) {
            case DialogInterface.BUTTON_POSITIVE:
                DsApiDiscussionComment targetComment = DataStore.getComment(postId, 0, parentCommentId);
                VoiceStormApp.fromContext(getContext())
                    .getMessagingClient()
                    .addJobInBackground(new DeleteCommentJob(getContext(), 4855, targetComment));
                break;
            default:
                break;
        }
    }

    @Override
    public void hideLoadingSpinner() {
        // CommentChangeListener callbacks that toggle the loading spinner and the earlier-comments
        // button.
        binding.loadingSpinner.setVisibility(View.GONE);
    }

    @Override
    public void hideEarlierButton() {
        binding.earlierCommentsButton.setVisibility(View.GONE);
    }

    @Override
    public void showEarlierButton() {
        binding.earlierCommentsButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSpinnerOnEnd() {
        binding.loadingSpinner.setVisibility(View.GONE);
    }

    @Override
    public void onCommentsPageLoaded(String postId, Long commentId, int replyCount, List<DsApiDiscussionComment> pageOfComments) {
    }

    @Override
    public void onCommentsChanged() {
        // Re-reads the parent from DataStore, which also covers the case where it was missing when
        // the view was created.
        parentCommentView.bind(DataStore.findComment(postId, parentCommentId), true);
    }

    @Override
    public void onCommentAdded(DsApiDiscussionComment comment, int index) {
        // The comment from the event is bound into the parent slot.
        parentCommentView.bind(comment, true);
    }

    @Override
    public void onCommentUpdated(DsApiDiscussionComment comment, int index, String changedProperty) {
        parentCommentView.bind(comment, true);
    }

    @Override
    public void onApiResponse(@NonNull DsApiResponse response, int requestId) {
        // Each id matches one job queued in this class. Like and load-more errors show a fallback
        // message when handleApiError returns false. Fetch errors pass a named callback so the
        // same method can be retried.
        switch (requestId) {
            case 84625: {
                if (!handleApiError(false, null, null, response.error)) {
                    MessageUtils.showMessage(getContext(), ErrorMessages.buildMessageWithDefault(getContext(),
                        null, new DsApiError[]{response.error}));
                }
            }
            break;
            case 4855: {
                handleApiError(true, getString(R.string.delete_discussion_comment_error), null, response.error);
            }
            break;
            case 3213: {
                handleApiError(true, getString(R.string.get_discussion_comments_error),
                    createCallback("checkAndFetchComments"), response.error);
            }
            break;
            case 5365: {
                handleApiError(true, null,
                    createCallback("fetchParentComment"), response.error);
            }
            break;
            case 6513: { // earlier comments
                handleApiError(true, getString(R.string.get_discussion_comments_error),
                    createCallback("fetchEarlierComments"), response.error);
            }
            break;
            case 5316: {
                if (!handleApiError(false, null, createCallback("onLastItemReached"), response.error)) {
                    MessageUtils.showMessage(getContext(),
                        ErrorMessages.buildMessageWithDefault(getContext(), null, new DsApiError[]{response.error}));
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    @CallbackKeep
    public void onLastItemReached() {
        // Cursors are re-read so the request continues from the latest loaded page. An afterId of
        // 0 or less sends no request and leaves the spinner hidden.
        cursors = DataStore.getCursors(postId, parentCommentId);
        if (cursors.afterId > 0) {
            binding.loadingSpinner.setVisibility(View.VISIBLE);
            apiClient.addJobInBackground(new GetCommentsJob(getContext(), 5316,
                postId, parentCommentId, null, cursors.afterId, null));
        }
    }

    @Override
    public void onFirstItemReached() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == binding.earlierCommentsButton.getId()) {
            fetchEarlierComments();
        }
    }

    /**
     * Loads replies before the current beforeId cursor under id 6513. Like the other fetches, it
     * is retried by name.
     */
    @CallbackKeep
    private void fetchEarlierComments() {
        cursors = DataStore.getCursors(postId, parentCommentId);
        apiClient.addJobInBackground(new GetCommentsJob(getContext(), 6513,
            postId, parentCommentId, cursors.beforeId, null, null));
    }
}
