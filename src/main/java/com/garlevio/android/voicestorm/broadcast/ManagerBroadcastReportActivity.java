/*
 * Hosts BroadcastDetailsFragment with the intent's extras and routes toolbar up navigation either
 * back or to the screen named by the VerifyCode extra.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;

public class ManagerBroadcastReportActivity extends BaseToolbarActivity {
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				String verifyCode = getIntent().getStringExtra("com.garlevio.android.voicestorm.VerifyCode");
				// A non-empty code naming another destination is launched with the same extras and
				// this activity finishes; Destination.valueOf throws IllegalArgumentException for
				// text matching no constant. An empty code, or one naming this report with case
				// ignored, falls back to onBackPressed.
				if (!TextUtils.isEmpty(verifyCode)
						&& !verifyCode.equalsIgnoreCase(ActivityNavigator.Destination.ManagerBroadcastReport.toString())) {
					ActivityNavigator.launch((Context) this, ActivityNavigator.Destination.valueOf(verifyCode), getIntent().getExtras());
					finish();
				} else {
					onBackPressed();
				}
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getLifecycleHelper().redirectIfSessionInvalid()) {
			if (savedInstanceState == null) {
				Bundle args = getIntent().getExtras();
				BroadcastDetailsFragment fragment = new BroadcastDetailsFragment();
				fragment.setArguments(args);
				getSupportFragmentManager().beginTransaction()
						.add(R.id.container, fragment, BroadcastDetailsFragment.FRAGMENT_TAG)
						.commit();
			}
			// Up is enabled only after a valid session, since redirectIfSessionInvalid returning
			// true skips this whole block.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			tintToolbar();
		}
	}

	@Override
	protected int getTitleResId() {
		return 0;
	}
}
