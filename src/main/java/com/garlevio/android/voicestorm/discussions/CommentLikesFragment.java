/*
 * Shows the like count of one discussion comment. onCreateView inflates the likes layout, looks
 * the comment up in DataStore by the post id and comment id from the fragment's own arguments, and
 * binds its numberOfLikes. newInstance attaches the caller's Bundle as arguments, so both keys
 * come from that Bundle.
 */
package com.garlevio.android.voicestorm.discussions;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.databinding.CommentLikesBinding;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;

/**
 * The likes of one comment (arguments PostId and ParentCommentId, the liked comment's id).
 */
public class CommentLikesFragment extends BaseFragment {
    public static final String FRAGMENT_TAG = CommentLikesFragment.class.getName() + ".FRAGMENT_TAG";

    public static CommentLikesFragment newInstance(Bundle args) {
        CommentLikesFragment fragment = new CommentLikesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CommentLikesBinding binding = CommentLikesBinding.inflate(inflater, container, false);
        Bundle args = getOwnArguments();
        // Bundle.getLong yields 0 when ParentCommentId is absent, so the lookup then uses comment
        // id 0.
        DsApiDiscussionComment comment = DataStore.findComment(args.getString("com.garlevio.android.voicestorm.PostId"),
                args.getLong("com.garlevio.android.voicestorm.ParentCommentId"));
        // When findComment returns null the count shows as 0 instead of dereferencing null.
        binding.setLikeCount(comment != null ? comment.numberOfLikes : 0);
        // Added over the replies list, so it hides and blocks what lies beneath.
        binding.getRoot().setBackgroundColor(Color.WHITE);
        binding.getRoot().setClickable(true);
        return binding.getRoot();
    }
}
