package com.garlevio.android.voicestorm.sharepost;

import android.os.Bundle;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;

/**
 * Hosts the SharePostFragment for the post (and reaction) named in the extras. The fragment sets
 * the result this screen returns: RESULT_OK with a success message, or 2 with an error message.
 */
public class SharePostActivity extends BaseToolbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getLifecycleHelper().redirectIfSessionInvalid()) {
			return;
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (savedInstanceState == null) {
			SharePostFragment fragment = new SharePostFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, fragment, SharePostFragment.FRAGMENT_TAG)
					.commit();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	@Override
	protected int getTitleResId() {
		return R.string.share_post_title;
	}
}
