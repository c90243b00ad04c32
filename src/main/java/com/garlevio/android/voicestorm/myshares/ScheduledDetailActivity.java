/*
 * Shows one scheduled share. After the session check, a fresh start passes the launching intent's
 * extras, unchanged, as the arguments of a new ScheduledDetailFragment, which reads the post and
 * share ids from them. With no intent or no extras, no fragment is added. The up button goes to
 * the MyShares destination.
 */
package com.garlevio.android.voicestorm.myshares;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;

public class ScheduledDetailActivity extends BaseToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An invalid session redirects away, and the rest of setup is skipped.
        if (getLifecycleHelper().redirectIfSessionInvalid())
            return;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the manager restores the fragment by its TAG, so it is only created here
        // on a fresh start.
        if (null == savedInstanceState) {
            Intent intent = getIntent();
            if (null != intent) {
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    ScheduledDetailFragment scheduledDetailFragment = new ScheduledDetailFragment();
                    scheduledDetailFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, scheduledDetailFragment, ScheduledDetailFragment.TAG)
                            .commit();
                }
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_shares_scheduled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up leads to the shares list, not to Home as in MySharesActivity.
                ActivityNavigator.launch(this, ActivityNavigator.Destination.MyShares, null);
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }
}
