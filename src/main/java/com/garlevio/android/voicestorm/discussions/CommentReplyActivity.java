/*
 * Hosts CommentReplyFragment under the toolbar, passing it the launch intent's extras, and maps
 * the toolbar's up button to back navigation.
 */
package com.garlevio.android.voicestorm.discussions;

import android.os.Bundle;
import android.view.MenuItem;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;

public class CommentReplyActivity extends BaseToolbarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Adding only when no fragment has this tag avoids a duplicate after the activity is
		// recreated from saved state.
		if (getSupportFragmentManager().findFragmentByTag(CommentReplyFragment.FRAGMENT_TAG) == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container, CommentReplyFragment.newInstance(getIntent().getExtras()), CommentReplyFragment.FRAGMENT_TAG)
					.commit();
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		tintToolbar();
	}

	@Override
	protected int getTitleResId() {
		return R.string.title_activity_comment_reply;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
