/*
 * Hosts one post's full view. onCreate reads the post id and registers this activity as an
 * observer of that post in DataStore. On a fresh start it shows the post at once when DataStore
 * holds it, or first loads it through a PostTaskFragment whose callback stores the result and
 * shows it. showPost adds ViewPostFullFragment under its tag, and onHeaderUpdated looks it up by
 * that tag to redraw the header. The header's buttons launch the share and discussion screens or
 * queue a like toggle, and onDestroy removes the observer.
 */
package com.garlevio.android.voicestorm.viewpost;

import android.os.Bundle;
import android.widget.Toast;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityCallback;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.customviews.DiscussionHeaderView;
import com.garlevio.android.voicestorm.discussions.DiscussionsFragment;
import com.garlevio.android.voicestorm.jobs.ToggleFollowJob;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPosts;

import java.util.List;

/**
 * Shows one post (extra PostId) in full. A post not yet in DataStore, as from a deep link, is
 * loaded first; PostShare then opens the share screen for it.
 */
public class ViewPostFullActivity extends BaseToolbarActivity implements DiscussionHeaderView.HeaderListener {
    /**
     * Read from the intent in onCreate; the DataStore lookups, the like job and every screen
     * launched from here are keyed by it.
     */
    private String postId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the session is invalid the helper redirects elsewhere, and the rest of setup,
        // including registration, is skipped.
        if (getLifecycleHelper().redirectIfSessionInvalid()) {
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        postId = nonNullBundle(getIntent().getExtras()).getString("com.garlevio.android.voicestorm.PostId");
        DataStore.getPostObservers(postId).registerObserver(this);
        // On re-creation the fragment manager restores the fragment added earlier, so showing or
        // loading again would add a second one.
        if (savedInstanceState == null) {
            if (DataStore.getPost(postId) != null) {
                showPost();
            } else {
                loadPost();
            }
        }
    }

    @CallbackKeep
    private void loadPost() {
        // The callback names its target method by the string "onPostLoaded", so that method and
        // this string must be renamed together.
        PostTaskFragment.findOrCreate(getSupportFragmentManager()).loadPost(postId, new ActivityCallback("onPostLoaded"));
    }

    @CallbackKeep
    @SuppressWarnings("unused")
    private void onPostLoaded(DsApiResponse<DsApiPosts> response, List<String> postIds) {
        // Only a successful response with at least one post counts as loaded; a successful but
        // empty list falls through to the error branch.
        if (ApiResponses.isSuccessful(response) && response.result.posts != null && !response.result.posts.isEmpty()) {
            DataStore.storePosts(response.result.posts);
            showPost();
        } else if (!handleApiErrors(false, null, new ActivityCallback("loadPost"), response.error)) {
            Toast.makeText(this, ErrorMessages.buildMessage(this, R.string.view_post_load_error, response.error), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void showPost() {
        ViewPostFullFragment fragment = new ViewPostFullFragment();
        // The fragment receives the activity's own extras, so it reads the same PostId and any
        // other extras the activity was started with.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment, ViewPostFullFragment.FRAGMENT_TAG)
                .commit();
        // Because showPost runs only on a fresh start, PostShare opens the share screen once and
        // not again after re-creation.
        if (nonNullBundle(getIntent().getExtras()).getBoolean("com.garlevio.android.voicestorm.PostShare")) {
            ActivityNavigator.launch(this, ActivityNavigator.Destination.SharePost,
                    BundleBuilder.create().put("com.garlevio.android.voicestorm.PostId", postId).build());
        }
    }

    @Override
    protected void onDestroy() {
        // The check covers an onCreate that returned early, before the observer was registered.
        if (DataStore.getPostObservers(postId).isRegistered(this)) {
            DataStore.getPostObservers(postId).unregisterObserver(this);
        }
        super.onDestroy();
    }

    /** A like or a new comment changed the post: its header is drawn again. */
    @Override
    public void onHeaderUpdated(DsApiPost post, int id, Object... result) {
        // The fragment may be missing while the post is still loading, or have no view yet or any
        // more; in those cases the update is dropped.
        ViewPostFullFragment fragment = (ViewPostFullFragment) getSupportFragmentManager()
                .findFragmentByTag(ViewPostFullFragment.FRAGMENT_TAG);
        if (fragment != null && fragment.getView() != null) {
            fragment.showDiscussionHeader();
        }
    }

    @Override
    public void onLikeClicked() {
        // The job asks for the opposite of the like state DataStore holds now, and it runs in the
        // background through the messaging client.
        VoiceStormApp.fromActivity(this).getMessagingClient().addJobInBackground(
                new ToggleFollowJob(this, 0, postId, !DataStore.getPost(postId).isLikedByUser));
    }

    @Override
    public void onCommentsClicked() {
        ActivityNavigator.launch(this, ActivityNavigator.Destination.ViewDiscussions,
                BundleBuilder.create().put("com.garlevio.android.voicestorm.PostId", postId).build());
    }

    @Override
    public void onDiscussClicked() {
        // Unlike onCommentsClicked, this asks the discussions screen to go straight to
        // DiscussionsFragment with the keyboard shown.
        ActivityNavigator.launch(this, ActivityNavigator.Destination.ViewDiscussions, BundleBuilder.create()
                .put("BUNDLE_NAVIGATE_TO_FRAG", DiscussionsFragment.class.getName())
                .put("BUNDLE_SHOW_KEYBOARD", true)
                .put("com.garlevio.android.voicestorm.PostId", postId)
                .build());
    }

    @Override
    public void onShareClicked() {
        ActivityNavigator.launch(this, ActivityNavigator.Destination.SharePost,
                BundleBuilder.create().put("com.garlevio.android.voicestorm.PostId", postId).build());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen instead of navigating to a declared parent, so the user returns to
        // whatever opened it.
        finish();
        return true;
    }

    @Override
    protected int getTitleResId() {
        // 0 is never a valid Android resource id, so no title resource is supplied.
        return 0;
    }
}
