/*
 * Hosts BroadcastDetailFragment and controls whether up and back navigation are allowed, which the
 * fragment can change through setHomeUpEnabled.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MenuItem;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;

public class ViewBroadcastDetailActivity extends BaseToolbarActivity {
	/**
	 * One flag drives both the up arrow and whether back presses are honored.
	 */
	boolean homeUpEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getLifecycleHelper().redirectIfSessionInvalid()) {
			// Looked up by tag so a restored fragment is reused instead of adding a second one.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(BroadcastDetailFragment.TAG);
			if (fragment == null) {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.container, BroadcastDetailFragment.newInstance(getIntent().getExtras()), BroadcastDetailFragment.TAG)
						.commit();
			}
			getSupportActionBar().setDisplayHomeAsUpEnabled(homeUpEnabled);
			tintToolbar();
		}
	}

	@Override
	protected int getTitleResId() {
		return -1;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				String verifyCode = getIntent().getStringExtra("com.garlevio.android.voicestorm.VerifyCode");
				// Any non-empty VerifyCode is launched with the same extras and this activity
				// finishes; unlike the report activity, no destination is excluded.
				if (!TextUtils.isEmpty(verifyCode)) {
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

	public void setHomeUpEnabled(boolean homeUpEnabled) {
		this.homeUpEnabled = homeUpEnabled;
		// enabled by default
		getSupportActionBar().setDisplayHomeAsUpEnabled(this.homeUpEnabled);
	}

	@Override
	public void onBackPressed() {
		// When up is disabled, back presses are ignored entirely.
		if (homeUpEnabled) {
			super.onBackPressed();
		}
	}
}
