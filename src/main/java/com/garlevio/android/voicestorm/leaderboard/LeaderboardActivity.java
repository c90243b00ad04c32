/*
 * Hosts LeaderboardFragment and passes it this activity's intent extras, which can carry the
 * leaderboard ID that AllLeaderboardsFragment puts in when a row is clicked. The fragment and the
 * Up button are set up only when the session check does not redirect. The title is cleared after
 * creation so the fragment's toolbar spinner stands alone, and Up leads back to the
 * all-leaderboards list.
 */
package com.garlevio.android.voicestorm.leaderboard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;

/**
 * Hosts the LeaderboardFragment
 */
public class LeaderboardActivity extends BaseToolbarActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // When this returns true, nothing below runs, so no fragment is added.
    if (!getLifecycleHelper().redirectIfSessionInvalid()) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      if (null == savedInstanceState) {
        FragmentManager mgr = getSupportFragmentManager();
        LeaderboardFragment f = new LeaderboardFragment();
        // LeaderboardFragment reads the leaderboard ID key from these arguments and preselects
        // that leaderboard only when the value is positive.
        f.setArguments(getIntent().getExtras());
        mgr.beginTransaction()
            .add(R.id.container, f, LeaderboardFragment.FRAGMENT_TAG)
            .commit();
      }
    }
  }



  @Override
  protected void onPostCreate(@Nullable Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // don't show a title; instead, will show a spinner
    setTitle(null);
  }



  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean rv = false;
    if (item.getItemId() == android.R.id.home) {
      rv = true;
      // Clicked on the Up caret from toolbar
      ActivityNavigator.launch(getContext(), ActivityNavigator.Destination.AllLeaderboards);
    } else {
      rv = super.onOptionsItemSelected(item);
    }
    return rv;
  }



  @Override
  protected int getTitleResId() {
    return R.string.app_name;
  }
}
