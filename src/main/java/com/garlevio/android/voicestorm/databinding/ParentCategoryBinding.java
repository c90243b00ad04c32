/*
 * Binds one parent-category row. The category name goes to the name text view, and the
 * subscription check gets a background and text color chosen from whether the category is forced
 * and whether the row is selected. Three setters store the category, the selected flag and the
 * selected color, and each ORs its own bit (1, 2, 4) into mDirtyFlags before asking for a rebind;
 * invalidateAll sets bit 8. executeBindings takes and clears the flags under the lock, derives
 * extra branch bits on its local copy, and only touches views whose inputs changed.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.dsapi.v1.type.DsApiCategory;

public class ParentCategoryBinding extends ViewDataBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;
	/**
	 * Bits 1, 2 and 4 mark the category, the selected flag and the selected color as changed, and
	 * 8 marks a full refresh. Bits 16 to 512 are only ever set on the local copy inside
	 * executeBindings.
	 */
	private long mDirtyFlags = -1;
	@NonNull
	public final TextView parentCategoryDescription;
	@NonNull
	public final LinearLayout parentCategoryLayout;
	@NonNull
	public final TextView categoryName;
	@NonNull
	public final LinearLayout subCategoryLayout;
	@NonNull
	public final CheckedTextView subscriptionCheck;
	@NonNull
	private final FrameLayout rootLayout;
	@Nullable
	private DsApiCategory category;
	@Nullable
	private boolean selectedBoolean;
	/**
	 * Used as a color value rather than a resource id: when the row is selected and not forced,
	 * its int goes straight to setTextColor.
	 */
	@Nullable
	private Integer selectedColorResInt;

	public ParentCategoryBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		// Six slots: 0 is the root, 1 the name, 2 the check, and 3 to 5 are found by id through
		// sViewsWithIds.
		Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
		this.rootLayout = (FrameLayout) bindings[0];
		this.rootLayout.setTag(null);
		this.parentCategoryDescription = (TextView) bindings[4];
		this.parentCategoryLayout = (LinearLayout) bindings[3];
		this.categoryName = (TextView) bindings[1];
		this.categoryName.setTag(null);
		this.subCategoryLayout = (LinearLayout) bindings[5];
		this.subscriptionCheck = (CheckedTextView) bindings[2];
		this.subscriptionCheck.setTag(null);
		setRootTag(root);
		this.invalidateAll();
	}

	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.parent_category_layout, 3);
		sViewsWithIds.put(R.id.parent_category_description, 4);
		sViewsWithIds.put(R.id.sub_category_layout, 5);
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			this.mDirtyFlags = 8L;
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
	 * A null category leaves the name empty and isForced false in the next binding pass.
	 */
	public void setCategory(@Nullable DsApiCategory category) {
		this.category = category;
		synchronized (this) {
			this.mDirtyFlags |= 1L;
		}

		notifyPropertyChanged(9);
		super.requestRebind();
	}

	public void setSelected(boolean selected) {
		this.selectedBoolean = selected;
		synchronized (this) {
			this.mDirtyFlags |= 2L;
		}

		notifyPropertyChanged(66);
		super.requestRebind();
	}

	public void setSelectedColor(@Nullable Integer selectedColor) {
		this.selectedColorResInt = selectedColor;
		synchronized (this) {
			this.mDirtyFlags |= 4L;
		}

		notifyPropertyChanged(1);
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

		DsApiCategory category = this.category;
		boolean selected = this.selectedBoolean;
		Integer selectedColor = this.selectedColorResInt;
		boolean isForced = false;
		int selectedResult = 0;
		String name = null;
		Drawable categoryNameselectedViewsubscriptionCheckcategoryisForcedANDsubscription_state = null;

		// Mask 15 means any input changed or a full refresh is pending. isForced is read whenever
		// this block runs, and stays false for a null category.
		if ((dirtyFlags & 15L) != 0L) {

			if ((dirtyFlags & 9L) != 0L) {
				if (category != null) {
					// read category.name
					name = category.name;
				}
			}
			// read category.isForced
			if(category != null){ isForced = category.isForced;}

			// These branch bits record which side of isForced applies: 128 or 64 under mask 9, and
			// 512 or 256 under mask 15. Only 256 (not forced) is tested further down.
			if ((dirtyFlags & 9L) != 0L) {
				if (isForced) {
                    dirtyFlags |= 128L;
				} else {
                    dirtyFlags |= 64L;
				}
			}

			if ((dirtyFlags & 15L) != 0L) {
				if (isForced) {
                    dirtyFlags |= 512L;
				} else {
                    dirtyFlags |= 256L;
				}
			}

			// The drawable reloads only when the category changed or on a full refresh (mask 9). A
			// forced category gets the assigned icon; every other category gets the
			// subscription-state icon.
			if ((dirtyFlags & 9L) != 0L) {
				// read category.isForced ? @drawable/ic_assigned : @drawable/ic_subscription_state
				categoryNameselectedViewsubscriptionCheckcategoryisForcedANDsubscription_state = isForced ? getDrawableFromResource(subscriptionCheck, R.drawable.ic_assigned)
						: getDrawableFromResource(subscriptionCheck, R.drawable.ic_subscription_state);
			}
		}

		// Only a non-forced category reaches here, so the selected flag decides the color: the
		// stored selected color when selected, white otherwise.
		if ((dirtyFlags & 256L) != 0L) {
			if ((dirtyFlags & 256L) != 0L) {
				if (selected) {
                    dirtyFlags |= 32L;
				} else {
                    dirtyFlags |= 16L;
				}
			}
		}

		if ((dirtyFlags & 256L) != 0L) {
			// read selected ? selectedColor.intValue() : @color/white
			selectedResult = DynamicUtil
					.safeUnbox(Integer.valueOf(selected ? selectedColor.intValue() : getColorFromResource(subscriptionCheck, R.color.white)));
		}

		// A forced category overrides the selection-based color with the platform dark gray, so a
		// forced, selected row still shows gray. With no input bit set, the color resets to 0 and
		// is not applied either.
		if ((dirtyFlags & 15L) != 0L) {
			if (isForced) {
				// read category.isForced ? @android:color/darker_gray : selected ? selectedColor.intValue() :
				// @color/white
                selectedResult = getColorFromResource(subscriptionCheck, android.R.color.darker_gray);
			}
		} else {
			selectedResult = 0;
		}

		// The name and background change only with the category or a full refresh, so toggling
		// selection alone leaves them untouched.
		if ((dirtyFlags & 9L) != 0L) {
			// read category.name
			TextViewBindingAdapter.setText(this.categoryName, name);
			// read category.isForced ? @drawable/ic_assigned : @drawable/ic_subscription_state
			ViewBindingAdapter.setBackground(this.subscriptionCheck, categoryNameselectedViewsubscriptionCheckcategoryisForcedANDsubscription_state);
		}

		// The text color is written on any input change, because both isForced and the selection
		// feed into it.
		if ((dirtyFlags & 15L) != 0L) {
			// read selected ? selectedColor.intValue() : @color/white
			// read category.isForced ? @android:color/darker_gray : selected ? selectedColor.intValue() :
			// @color/white
			this.subscriptionCheck.setTextColor(selectedResult);
		}
	}

	@NonNull
	public static ParentCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
			boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ParentCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
			boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
		return (ParentCategoryBinding) DataBindingUtil.inflate(inflater, R.layout.item_parent_category, root, attachToRoot,
				bindingComponent);
	}

	@NonNull
	public static ParentCategoryBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
		// The tag must name this layout's first variant; otherwise bind throws instead of mapping
		// the wrong view tree.
		if (!"layout/item_parent_category_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		} else {
			return new ParentCategoryBinding(bindingComponent, view);
		}
	}

}
