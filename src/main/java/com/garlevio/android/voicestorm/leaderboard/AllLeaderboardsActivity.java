/*
 * Hosts AllLeaderboardsFragment in the container view and sets up the toolbar's Up button, which
 * returns to the Home screen. The fragment is added only on a fresh start, and the toolbar is
 * tinted after that.
 */
package com.garlevio.android.voicestorm.leaderboard;

import android.os.Bundle;
import android.view.MenuItem;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;

/**
 * Hosts the AllLeaderboardsFragment
 */
public class AllLeaderboardsActivity extends BaseToolbarActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Keep enabled to display back button
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // A recreated activity gets its earlier fragment back from the saved state, so adding one here
    // would stack a second list on top of it.
    if (null == savedInstanceState) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.container, new AllLeaderboardsFragment())
          .commit();
    }
    tintToolbar();
  }



  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean rv = false;

    // The Up caret reports the platform's home item ID. Every other item goes to the base class.
    if (item.getItemId() == android.R.id.home) {
      rv = true;
      // Clicked on the Up caret from toolbar
      ActivityNavigator.launch(getContext(), ActivityNavigator.Destination.Home);
    } else {
      rv = super.onOptionsItemSelected(item);
    }

    return rv;
  }


  @Override
  protected int getTitleResId() {
    return R.string.title_activity_all_leaderboards;
  }
}
