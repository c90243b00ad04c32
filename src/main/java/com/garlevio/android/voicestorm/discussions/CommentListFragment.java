/*
 * Builds a comment list screen in code: a vertical LinearLayout holding a
 * DiscussionCommentsViewController that fills the free height, with an add button beneath it when
 * CommentPermissions allows. onCreate reads the post and parent ids from the arguments.
 * onCreateView, which runs after it, hands them to the controller, may highlight one comment and
 * starts the fetch. The add, edit and reply paths all open CommentActivity.
 */
package com.garlevio.android.voicestorm.discussions;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.CommentPermissions;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.customviews.DiscussionCommentsViewController;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;

/**
 * The comments of a post (or the replies of one comment) in a discussion list, with a button to
 * add one for members who may comment. Rows ask this fragment, found by FRAGMENT_TAG, to edit or
 * reply to a comment.
 */
public class CommentListFragment extends BaseFragment {
    public static final String FRAGMENT_TAG = CommentListFragment.class.getName() + ".FRAGMENT_TAG";

    protected String postId;
    /**
     * When positive, the add button starts a REPLY under this comment; otherwise it starts a NEW
     * comment.
     */
    protected long parentCommentId;
    private DiscussionCommentsViewController commentsController;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getOwnArguments();
        postId = args.getString("com.garlevio.android.voicestorm.PostId");
        parentCommentId = args.getLong("com.garlevio.android.voicestorm.ParentCommentId");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        commentsController = new DiscussionCommentsViewController(getActivity());
        // The controller is set up with the host activity and given its post before the highlight
        // and fetch calls below use it.
        commentsController.setupChildViews(getHostActivity());
        commentsController.setPost(postId, parentCommentId);
        long currentCommentId = getOwnArguments().getLong("com.garlevio.android.voicestorm.CurrentCommentId");
        // A missing CurrentCommentId reads as 0 from the Bundle and skips the highlight; a
        // positive id is first looked up in DataStore.
        if (currentCommentId > 0) {
            commentsController.setCommentToHighlight(DataStore.findComment(postId, currentCommentId));
        }
        // Height 0 with weight 1 gives the list all the space the add button leaves, so the button
        // stays at the bottom.
        root.addView(commentsController, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        if (CommentPermissions.canComment()) {
            Button addButton = new Button(inflater.getContext());
            addButton.setText(R.string.comment_new_add);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addComment();
                }
            });
            root.addView(addButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        commentsController.fetchDiscussionComments();
        return root;
    }

    protected void addComment() {
        CommentActivity.start(getActivity(), postId, parentCommentId, 0, null,
                parentCommentId > 0 ? CommentActivity.CommentType.REPLY : CommentActivity.CommentType.NEW);
    }

    public void editComment(DsApiDiscussionComment comment) {
        // Editing keeps the comment's own parent and passes its id as the comment to edit, with no
        // creator info.
        CommentActivity.start(getActivity(), comment.postId, comment.parentCommentId, comment.commentId, null,
                CommentActivity.CommentType.EDIT);
    }

    public void replyToComment(DsApiDiscussionComment comment) {
        // A reply uses this comment's id as the parent and 0 as the new comment id, and passes the
        // creator info of the comment being answered.
        CommentActivity.start(getActivity(), comment.postId, comment.commentId, 0, comment.creatorInfo,
                CommentActivity.CommentType.REPLY);
    }
}
