/*
 * Hosts the comment composer. start() packs the post id, the parent and current comment ids, the
 * comment type's ordinal and the reply-to user into a bundle. onCreate then hands those extras
 * unchanged to NewCommentFragment, which reads them back by the same keys.
 */
package com.garlevio.android.voicestorm.discussions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;

import org.parceler.Parcels;

public class CommentActivity extends BaseToolbarActivity {
	public enum CommentType {NEW, REPLY, EDIT, DELETE}

	/**
	 * The type is sent as its ordinal, which NewCommentFragment decodes by position in its own
	 * CommentType enum, so the order NEW, REPLY, EDIT must stay the same in both enums.
	 */
	public static void start(Activity context, String postId, long parentCommentId, long commentId, @Nullable DsApiUserOverview replyToUser, CommentType type) {
		ActivityNavigator.launch((Context) context,
				ActivityNavigator.Destination.Comment,
				BundleBuilder.of(new String[]{"com.garlevio.android.voicestorm.PostId", postId})
						.putLong("com.garlevio.android.voicestorm.ParentCommentId", parentCommentId)
						.putLong("com.garlevio.android.voicestorm.CurrentCommentId", commentId)
						.putInt(NewCommentFragment.COMMENT_TYPE_KEY, type.ordinal())
						.putParcelable(NewCommentFragment.REPLY_TO_USER_KEY, Parcels.wrap(replyToUser))
						.build());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Checking the tag first keeps a recreated activity from stacking a second fragment on the
		// one the fragment manager restores.
		if (getSupportFragmentManager().findFragmentByTag(NewCommentFragment.FRAGMENT_TAG) == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							NewCommentFragment.newInstance(getIntent().getExtras()),
							NewCommentFragment.FRAGMENT_TAG)
					.commit();
		}

		//noinspection ConstantConditions
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		tintToolbar();
	}

	@Override
	protected int getTitleResId() {
		return R.string.title_activity_comment;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				hideKeyboard(null);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
