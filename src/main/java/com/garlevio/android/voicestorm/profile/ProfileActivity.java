/*
 * Hosts the profile screen: after a session check it adds ProfileViewFragment with the launch
 * intent's extras as its arguments, tints the toolbar, and sends the Up button to the home screen.
 */
package com.garlevio.android.voicestorm.profile;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;

public class ProfileActivity extends BaseToolbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With an invalid session the method returns at once, skipping fragment and toolbar setup.
		if (getLifecycleHelper()
				.redirectIfSessionInvalid()) return;

		getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);

		FragmentManager fragmentManager;
		// After recreation the fragment manager restores the existing fragment, so one is added
		// only on a fresh start.
		if (savedInstanceState == null) {
			final ProfileViewFragment profileFragment = new ProfileViewFragment();
			profileFragment.setArguments(getIntent().getExtras());
			fragmentManager = getSupportFragmentManager();
			fragmentManager
					.beginTransaction()
					.add(R.id.container, profileFragment, ProfileViewFragment.FRAGMENT_TAG)
					.commit();
		}

		tintToolbar();
	}

	@Override
	protected int getTitleResId() {
		return R.string.title_activity_profile;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled;

		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// Up opens Home through the navigator instead of just finishing this activity.
			ActivityNavigator.launch(getContext(), ActivityNavigator.Destination.Home);
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

}
