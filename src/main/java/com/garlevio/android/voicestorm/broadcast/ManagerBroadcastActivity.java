/*
 * Hosts ManagerBroadcastFragment, giving it the launching intent's extras as arguments, once the
 * session check passes.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.os.Bundle;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;

public class ManagerBroadcastActivity extends BaseToolbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getLifecycleHelper().redirectIfSessionInvalid()) {
			// Added only on first creation, since after recreation the fragment manager restores
			// it and a second add would duplicate it.
			if (savedInstanceState == null) {
				Bundle args = getIntent().getExtras();
				ManagerBroadcastFragment fragment = new ManagerBroadcastFragment();
				fragment.setArguments(args);
				getSupportFragmentManager().beginTransaction()
						.add(R.id.container, fragment, ManagerBroadcastFragment.FRAGMENT_TAG)
						.commit();
			}
		}
	}

	@Override
	protected int getTitleResId() {
		return R.string.title_activity_manager_broadcast;
	}
}
