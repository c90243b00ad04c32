/*
 * Binds the comment-likes layout. It maps the inflated views into fields, stores a long like
 * count, and turns that count into a plural-aware label on the count text view. Setting the count
 * ORs bit 1 into mDirtyFlags and asks for a rebind. executeBindings then takes and clears the
 * flags under the object lock, and writes the label only when bit 1 or bit 2 is set. invalidateAll
 * sets bit 2, so the first pass after construction always writes the label.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;

public class CommentLikesBinding extends ViewDataBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;
	/**
	 * Starts with every bit set (-1) until the constructor's invalidateAll replaces it with 2. Bit
	 * 1 means the count changed and bit 2 means a full refresh.
	 */
	private long mDirtyFlags = -1L;
	@NonNull
	public final FrameLayout likeListContainer;
	@Nullable
	private long likeCountLong;
	@NonNull
	private final LinearLayout rootLayout;
	@NonNull
	private final TextView likesCount;

	public CommentLikesBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);

		// Three slots follow the layout: 0 is the root, 1 the count text view, and 2 the container
		// found through sViewsWithIds.
		Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
		this.likeListContainer = (FrameLayout) bindings[2];
		this.rootLayout = (LinearLayout) bindings[0];
		// Views the binding itself holds by index have their tags cleared once they are mapped.
		this.rootLayout.setTag(null);
		this.likesCount = (TextView) bindings[1];
		this.likesCount.setTag(null);
		setRootTag(root);
		this.invalidateAll();
	}

	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// Only the container is found by resource id; the root and the count text view are reached
		// by their slot index.
		sViewsWithIds.put(R.id.like_list_container, 2);
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			this.mDirtyFlags = 2L;
		}

		this.requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			return this.mDirtyFlags != 0L;
		}
	}

	/**
	 * The value is stored before the dirty bit is raised, so the rebind that follows reads the new
	 * count.
	 */
	public void setLikeCount(long likeCount) {
		this.likeCountLong = likeCount;
		synchronized (this) {
			this.mDirtyFlags |= 1L;
		}

		notifyPropertyChanged(45);
		super.requestRebind();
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

		long likeCount = this.likeCountLong;
		String likeCallname1 = null;

		// Mask 3 covers both the count-changed bit and the full-refresh bit. The count cast to int
		// picks the plural form, and the full long fills the placeholder; a count of 3 picks the
		// form for 3 and shows 3.
		if ((dirtyFlags & 3L) != 0L) {

			// read the plural text for likeCount
			likeCallname1 = this.likesCount.getResources().getQuantityString(R.plurals.internal_discussions_likes_count,
					(int) (likeCount), likeCount);
		}

		if ((dirtyFlags & 3L) != 0L) {
			TextViewBindingAdapter.setText(this.likesCount, likeCallname1);
		}
	}

	@NonNull
	public static CommentLikesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
			boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static CommentLikesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
			boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
		return (CommentLikesBinding) DataBindingUtil.inflate(inflater, R.layout.activity_discussion_comment_likes, root,
				attachToRoot, bindingComponent);
	}

	@NonNull
	public static CommentLikesBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// Only a root tagged as this layout's first variant is accepted; any other tag, or no tag,
		// throws before a binding is built.
		if (!"layout/activity_discussion_comment_likes_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		} else {
			return new CommentLikesBinding(bindingComponent, view);
		}
	}

}
