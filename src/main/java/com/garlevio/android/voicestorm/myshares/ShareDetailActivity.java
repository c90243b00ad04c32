/*
 * Shows a single share's post. On a fresh start, and only when the launching extras contain both a
 * ShareId and a PostId, the extras become the arguments of a new PostDetailFragment in the
 * container. The up button goes to the MyShares destination. The toolbar is tinted again each time
 * the options menu is prepared.
 */
package com.garlevio.android.voicestorm.myshares;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;

public class ShareDetailActivity
        extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An invalid session redirects away, and no fragment is added.
        if (getLifecycleHelper().redirectIfSessionInvalid())
            return;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (null == savedInstanceState) {
            Intent intent = getIntent();
            if (null != intent) {
                Bundle bundle = intent.getExtras();
                // If either key is missing, no detail fragment is added and the screen shows only
                // its toolbar.
                if (null != bundle
                        && bundle.containsKey("com.garlevio.android.voicestorm.ShareId")
                        && bundle.containsKey("com.garlevio.android.voicestorm.PostId")) {
                    PostDetailFragment postDetailFragment = new PostDetailFragment();
                    postDetailFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, postDetailFragment, PostDetailFragment.FRAGMENT_TAG)
                            .commit();
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs each time the menu is prepared, so the toolbar is tinted again after every
        // menu invalidation.
        tintToolbar();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up returns to the shares list.
                ActivityNavigator.launch(this, ActivityNavigator.Destination.MyShares, null);
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    protected int getTitleResId() {
        // Uses the same title as MySharesActivity.
        return R.string.title_activity_shares;
    }
}
