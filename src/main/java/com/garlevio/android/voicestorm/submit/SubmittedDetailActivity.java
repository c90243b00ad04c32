/*
 * Hosts SubmittedPostDetailFragment for one post and passes it the intent extras, but only when
 * those extras contain a PostId key. Without one, the container stays empty while the toolbar and
 * title still appear. Up leads to the MyShares destination.
 */
package com.garlevio.android.voicestorm.submit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.ActivityNavigator.Destination;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;

/**
 * Activity showing a single submitted post.
 */
public class SubmittedDetailActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs only when the session check does not redirect.
        if (!getLifecycleHelper().redirectIfSessionInvalid()) {
            ActionBar action_bar = getSupportActionBar();
            action_bar.setDisplayHomeAsUpEnabled(true);

            // The fragment is added only on a fresh start; after recreation the fragment manager
            // restores it.
            if (savedInstanceState == null) {
                Intent intent = getIntent();
                if (null != intent) {
                    Bundle args = intent.getExtras();
                    // containsKey checks only that the key is present, so a PostId mapped to null
                    // still adds the fragment.
                    if (null != args && args.containsKey("com.garlevio.android.voicestorm.PostId")) {
                        SubmittedPostDetailFragment fragment = new SubmittedPostDetailFragment();
                        fragment.setArguments(args);
                        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, SubmittedPostDetailFragment.fragmentTag).commit();
                    }
                }
            }
            tintToolbar();
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_submitted_post;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int item_id = item.getItemId();
        switch (item_id) {
            // Up goes to MyShares rather than Home, unlike SubmittedActivity.
            case android.R.id.home:
                ActivityNavigator.launch(this, Destination.MyShares, null);
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
