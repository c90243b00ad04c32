package com.garlevio.android.voicestorm.discussions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;

/**
 * A post's discussion: its comments, or the replies of one comment. BUNDLE_NAVIGATE_TO_FRAG
 * naming DiscussionsFragment opens the discussion ready to write a comment.
 */
public class ViewDiscussionsActivity extends BaseToolbarActivity {

    /**
     * Opens the replies of parentCommentId (0: the post's comments) with commentId highlighted.
     */
    public static void start(Activity activity, String postId, long parentCommentId, long commentId) {
        ActivityNavigator.launch((Context) activity, ActivityNavigator.Destination.ViewDiscussions,
                BundleBuilder.create()
                        .put("com.garlevio.android.voicestorm.PostId", postId)
                        .put("com.garlevio.android.voicestorm.ParentCommentId", parentCommentId)
                        .put("com.garlevio.android.voicestorm.CurrentCommentId", commentId)
                        .build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLifecycleHelper().redirectIfSessionInvalid()) {
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            Bundle extras = nonNullBundle(getIntent().getExtras());
            Fragment fragment = DiscussionsFragment.class.getName().equals(extras.getString("BUNDLE_NAVIGATE_TO_FRAG"))
                    ? new DiscussionsFragment() : new CommentListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, CommentListFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected int getTitleResId() {
        return R.string.discussions_title;
    }
}
