/*
 * Binds a scheduled-post row. It maps seven views from the layout into fields and, in its binding
 * pass, sets the icon container's background from MessageUtils. There are no setters: bit 1 of
 * mDirtyFlags is set only by invalidateAll, which the constructor calls, and executeBindings
 * clears it. The public views are left for callers to fill in directly.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.util.MessageUtils;

public class ScheduledBinding extends ViewDataBinding {


	@Nullable
	private static final IncludedLayouts sIncludes;

	@Nullable
	private static final SparseIntArray sViewsWithIds;

	private long mDirtyFlags = -1;

	@NonNull
	private final FrameLayout rootLayout;

	@NonNull
	private final LinearLayout iconContainer;

	@NonNull
	public final TextView postTitle;

	@NonNull
	public final TextView scheduledDate;

	@NonNull
	public final Button scheduledEdit;

	@NonNull
	public final LinearLayout shareChannelIcons;

	@NonNull
	public final LinearLayout shareStats;

	public ScheduledBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		// Seven slots: 0 is the root, 1 the icon container, and 2 to 6 are found by id through
		// sViewsWithIds.
		Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
		this.rootLayout = (FrameLayout) bindings[0];
		// Only the root and the icon container, the two views held by slot index, have their tags
		// cleared.
		this.rootLayout.setTag(null);
		this.iconContainer = (LinearLayout) bindings[1];
		this.iconContainer.setTag(null);
		this.postTitle = (TextView) bindings[3];
		this.scheduledDate = (TextView) bindings[5];
		this.scheduledEdit = (Button) bindings[6];
		this.shareChannelIcons = (LinearLayout) bindings[2];
		this.shareStats = (LinearLayout) bindings[4];
		setRootTag(root);
		this.invalidateAll();
	}

	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// Ids map slots 2 to 6; the root and the icon container are reached by index alone.
		sViewsWithIds.put(R.id.share_channel_icons, 2);
		sViewsWithIds.put(R.id.post_title, 3);
		sViewsWithIds.put(R.id.share_stats, 4);
		sViewsWithIds.put(R.id.scheduled_date, 5);
		sViewsWithIds.put(R.id.scheduled_edit, 6);
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Bit 1 is the only flag this binding uses, so it also means the background must be
			// set again.
			this.mDirtyFlags = 1L;
		}

		this.requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			return this.mDirtyFlags != 0L;
		}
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

		// Bit 1 comes only from invalidateAll. The background is therefore fetched once after
		// construction, and again only when invalidateAll is called again.
		if ((dirtyFlags & 1L) != 0L) {
			// read MessageUtils.getBackgroundDrawable()
			ViewBindingAdapter.setBackground(this.iconContainer, MessageUtils.getBackgroundDrawable());
		}

	}

	@NonNull
	public static ScheduledBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// bind only accepts a view tagged as this layout's first variant; anything else throws.
		if (!"layout/item_scheduled_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		} else {
			return new ScheduledBinding(bindingComponent, view);
		}
	}
}
