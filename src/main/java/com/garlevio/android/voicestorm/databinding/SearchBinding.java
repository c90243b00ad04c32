/*
 * Binds a search-result row: a PostView holding an included discussion-header binding, an avatar
 * area, and the post title and date views. The only bound value is the avatar layout's background
 * from MessageUtils, applied when invalidateAll has set bit 1. Every pass then also runs the
 * header's pending bindings, and invalidateAll and hasPendingBindings cover the header as well as
 * this row.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.customviews.PostView;
import com.garlevio.android.voicestorm.util.MessageUtils;

public class SearchBinding extends ViewDataBinding {

	@Nullable
	private static final IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;
	private long mDirtyFlags = -1;
	@NonNull
	public final FrameLayout rootLayout;
	/**
	 * Kept as a plain View, like postReactions.
	 */
	@Nullable
	public final View postAuthorView;
	@NonNull
	public final LinearLayout avatarLayout;
	@NonNull
	public final TextView postPublishDate;
	@Nullable
	public final View postReactions;
	@NonNull
	public final TextView postTitle;
	@NonNull
	public final FrameLayout postUpperViewContainer;
	@NonNull
	public final PostView post;
	@Nullable
	private final IncludeInternalDiscussionHeaderBinding discussionHeader;

	public SearchBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
		super(bindingComponent, view, 0);

		// Nine slots: 0 is the root, 1 the PostView, 2 the avatar layout, 5 the included header
		// binding, and 3, 4 and 6 to 8 are found by id.
		Object[] os = mapBindings(bindingComponent, view, 9, sIncludes, sViewsWithIds);
		rootLayout = (FrameLayout) os[0];
		rootLayout.setTag(null);
		discussionHeader = (IncludeInternalDiscussionHeaderBinding) os[5];
		setContainedBinding(discussionHeader);
		postAuthorView = (View) os[3];
		avatarLayout = (LinearLayout) os[2];
		avatarLayout.setTag(null);
		postPublishDate = (TextView) os[8];
		postReactions = (View) os[4];
		postTitle = (TextView) os[7];
		postUpperViewContainer = (FrameLayout) os[6];
		post = (PostView) os[1];
		post.setTag(null);
		setRootTag(view);

		invalidateAll();
	}

	static {
		sIncludes = new IncludedLayouts(9);
		// The header include is declared inside slot 1, the PostView, and its binding is placed in
		// slot 5.
		sIncludes.setIncludes(1, new String[] { "include_internal_discussion_header" }, new int[] { 5 },
				new int[] { R.layout.include_internal_discussion_header });

		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.post_author_view, 3);
		sViewsWithIds.put(R.id.post_reactions, 4);
		sViewsWithIds.put(R.id.post_upper_view_container, 6);
		sViewsWithIds.put(R.id.post_title, 7);
		sViewsWithIds.put(R.id.post_publish_date, 8);
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			this.mDirtyFlags = 1L;
		}
		// The header is invalidated together with the row, so a full refresh reaches both.
		discussionHeader.invalidateAll();
		this.requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (this.mDirtyFlags != 0L) {
				return true;
			}
		}
		// Pending work in the header counts as pending for the row even after this row's own flags
		// are cleared.
		if (discussionHeader.hasPendingBindings()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		return false;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags;
		synchronized (this) {
			dirtyFlags = this.mDirtyFlags;
			this.mDirtyFlags = 0L;
		}
		// Bit 1 comes only from invalidateAll, so the avatar background is fetched once per full
		// refresh.
		if ((dirtyFlags & 1L) != 0L) {
			// read MessageUtils.getBackgroundDrawable()
			ViewBindingAdapter.setBackground(this.avatarLayout, MessageUtils.getBackgroundDrawable());
		}
		// This runs outside the flag check, so the header's pending bindings run on every pass
		// even when this row had nothing to update.
		executeBindingsOn(discussionHeader);
	}

	@NonNull
	public static SearchBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// A view without this layout's first-variant tag is rejected with an exception.
		if (!"layout/item_search_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		} else {
			return new SearchBinding(bindingComponent, view);
		}
	}
}
