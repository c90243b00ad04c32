/*
 * Wraps one sub-category row, exposing its name, description and CheckedTextView by id. It binds
 * three variables: the category, a selected flag and a selected colour. Each setter stores its
 * value, sets its own dirty bit and requests a rebind; executeBindings then writes the category
 * name and picks the name colour. The constructor captures the name view's colours from the layout
 * before any pass, so an unselected row returns to them after being tinted. Flag changes are
 * guarded by the object's lock, while views are written only during a pass.
 */
package com.garlevio.android.voicestorm.databinding;

import android.content.res.ColorStateList;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.dsapi.v1.type.DsApiCategory;

/**
 * A sub-category row of the manage-feed screen: its name, description and subscription toggle
 * box, tinted with the selected colour while selected.
 */
public class ItemSubCategoryBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.sub_category_name, 1);
        sViewsWithIds.put(R.id.sub_category_description, 2);
        sViewsWithIds.put(R.id.subscription_state_sub, 3);
    }

    @NonNull
    public final TextView subCategoryName;
    @NonNull
    public final TextView subCategoryDescription;
    @NonNull
    public final CheckedTextView subscriptionCheck;
    // views
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * These are the colours read from the inflated layout, and they are restored whenever
     * mSelected is false.
     */
    @Nullable
    private final ColorStateList mDefaultNameColors;
    // variables
    @Nullable
    private DsApiCategory mCategory;
    private boolean mSelected;
    private int mSelectedColor;
    /**
     * Bit 0x1 is the category, 0x2 selected, 0x4 the selected colour and 0x8 a full invalidation.
     * The value -1 sets all of them until the constructor's invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public ItemSubCategoryBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.subCategoryName = (TextView) bindings[1];
        // Runs before any pass can tint the name, so the captured list holds the layout's own
        // colours rather than a tint.
        this.mDefaultNameColors = this.subCategoryName.getTextColors();
        this.subCategoryDescription = (TextView) bindings[2];
        this.subscriptionCheck = (CheckedTextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setCategory(@Nullable DsApiCategory category) {
        this.mCategory = category;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Nullable
    public DsApiCategory getCategory() {
        return mCategory;
    }

    /**
     * No getter exists, so the value is read only by executeBindings.
     */
    public void setSelected(boolean selected) {
        this.mSelected = selected;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    /**
     * A packed ARGB colour int, used only while mSelected is true; it is 0 until set.
     */
    public void setSelectedColor(int selectedColor) {
        this.mSelectedColor = selectedColor;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        super.requestRebind();
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The pass rewrites both name and colour whichever bits are set, so any one setter
        // refreshes both. A null category gives null text, which TextView shows as empty.
        final DsApiCategory category = mCategory;
        this.subCategoryName.setText(category != null ? category.name : null);
        // For example, setSelectedColor(0xFFFF0000) then setSelected(true) gives opaque red name
        // text. setSelected(false) restores the captured list, including its state-dependent
        // colours.
        if (mSelected) {
            this.subCategoryName.setTextColor(mSelectedColor);
        } else {
            this.subCategoryName.setTextColor(mDefaultNameColors);
        }
    }

    @NonNull
    public static ItemSubCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemSubCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ItemSubCategoryBinding>inflate(inflater, R.layout.item_sub_category, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemSubCategoryBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view tagged by the item_sub_category layout is wrapped; any other throws.
        if (!"layout/item_sub_category_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemSubCategoryBinding(bindingComponent, view);
    }
}
