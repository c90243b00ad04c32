/*
 * Binds a recipient row: a check box beside an included user item whose own binding is kept in
 * userItem. The row has no variables of its own, so invalidateAll, hasPendingBindings and
 * executeBindings mainly pass through to the nested binding to keep both refreshed together.
 * Changes reported by the nested binding arrive in onFieldChange as local field 0 and mark this
 * row dirty.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dolby.share.R;

public class RecipientsBinding extends ViewDataBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;
	private long mDirtyFlags = -1;
	@Nullable
	public final UserItemBinding userItem;
	@NonNull
	public final CheckBox recipientsCheckBox;
	@NonNull
	private final LinearLayout rootLayout;
	@NonNull
	private final FrameLayout userContainer;

	public RecipientsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		// The 1 is the count of local fields this binding observes; the included user binding is
		// field 0.
		super(bindingComponent, root, 1);
		// Four slots: 0 is the root, 1 the user container, 2 the included user binding, and 3 the
		// check box found by id.
		Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
		this.userItem = (UserItemBinding) bindings[2];
		// Registers the nested binding as contained in this one, so it is tied to this binding as
		// its parent.
		setContainedBinding(this.userItem);
		this.recipientsCheckBox = (CheckBox) bindings[3];
		this.rootLayout = (LinearLayout) bindings[0];
		this.rootLayout.setTag(null);
		this.userContainer = (FrameLayout) bindings[1];
		this.userContainer.setTag(null);
		setRootTag(root);
		this.invalidateAll();
	}

	static {
		sIncludes = new ViewDataBinding.IncludedLayouts(4);
		// The include sits inside slot 1 (the container). It is inflated from the user item layout
		// and its binding lands in slot 2.
		sIncludes.setIncludes(1, new String[] { "item_user" }, new int[] { 2 }, new int[] { R.layout.item_user });
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.item_recipients_check_box, 3);
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			this.mDirtyFlags = 2L;
		}

		// The nested binding is invalidated as well, so a full refresh of the row also refreshes
		// the user item.
		this.userItem.invalidateAll();
		this.requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (this.mDirtyFlags != 0L) {
				return true;
			}
		}

		// Pending work in the user item counts as pending for the row, even when this row's own
		// flags are clear.
		if (this.userItem.hasPendingBindings()) {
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
		switch (localFieldId) {
		case 0:
			return this.onChangeUserItem((UserItemBinding) object, fieldId);

		default:
			return false;
		}
	}

	/**
	 * Only field id 0 from the user binding sets bit 1 and reports a handled change; any other id
	 * returns false and leaves the flags alone.
	 */
	private boolean onChangeUserItem(UserItemBinding userItem, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				this.mDirtyFlags |= 1L;
			}
			return true;
		}

		return false;
	}

	@Override
	protected void executeBindings() {
		// The flags are cleared but drive nothing here; the only work in this pass is running the
		// nested binding's pending bindings.
		synchronized (this) {
			long dirtyFlags = this.mDirtyFlags;
			this.mDirtyFlags = 0L;
		}
		executeBindingsOn(this.userItem);
	}

	@NonNull
	public static RecipientsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static RecipientsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
			@Nullable DataBindingComponent bindingComponent) {
		return (RecipientsBinding) DataBindingUtil.inflate(inflater, R.layout.item_recipients, root, attachToRoot,
				bindingComponent);
	}

	@NonNull
	public static RecipientsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// A root without this layout's first-variant tag throws instead of being bound.
		if (!"layout/item_recipients_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		} else {
			return new RecipientsBinding(bindingComponent, view);
		}
	}

}
