package com.garlevio.android.voicestorm.discussions;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garlevio.android.voicestorm.CommentPermissions;

/**
 * The discussion opened from a post's Discuss button: the comment list, with the editor for a new
 * comment opened at once when BUNDLE_SHOW_KEYBOARD is set.
 */
public class DiscussionsFragment extends CommentListFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && getOwnArguments().getBoolean("BUNDLE_SHOW_KEYBOARD") && CommentPermissions.canComment()) {
            addComment();
        }
    }
}
