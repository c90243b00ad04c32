/*
 * Hosts the subscription-management fragment under the manage-subscription title, after a session
 * check.
 */
package com.garlevio.android.voicestorm.subscriptions;

import android.os.Bundle;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;

public class ManageFeedActivity extends BaseToolbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops here when the session helper redirects away, so no fragment is added.
		if (getLifecycleHelper().redirectIfSessionInvalid()) {
			return;
		}

		// Only on first creation; after recreation the fragment manager restores the existing
		// fragment, and adding another would stack a second copy.
		if (savedInstanceState == null) {
			final Bundle args = getIntent().getExtras();
			ManageFeedFragment f = new ManageFeedFragment();
			f.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.container, f, ManageFeedFragment.FRAGMENT_TAG).commit();
		}
	}

	@Override
	protected int getTitleResId() {
		return R.string.manage_subscription;
	}

}
