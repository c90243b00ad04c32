/*
 * Hosts SubmittedPostsFragment, handing it the intent extras as arguments once the session check
 * passes; Up returns to the Home destination.
 */
package com.garlevio.android.voicestorm.submit;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.ActivityNavigator.Destination;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;

/**
 * Activity hosting the submitted posts screen.
 */
public class SubmittedActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs only when the session check does not redirect.
        if (!getLifecycleHelper().redirectIfSessionInvalid()) {
            ActionBar action_bar = getSupportActionBar();
            action_bar.setDisplayHomeAsUpEnabled(true);

            // The fragment is added only on a fresh start, because after recreation the fragment
            // manager restores it and adding it again would duplicate it.
            if (savedInstanceState == null) {
                Bundle bundle = getIntent().getExtras();
                SubmittedPostsFragment fragment = new SubmittedPostsFragment();
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, SubmittedPostsFragment.fragmentTag).commit();
            }
            tintToolbar();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int item_id = item.getItemId();
        // Up opens the Home destination through ActivityNavigator instead of the default handling.
        if (item_id == android.R.id.home) {
            ActivityNavigator.launch(getContext2(), Destination.Home);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_submitted_post;
    }
}
