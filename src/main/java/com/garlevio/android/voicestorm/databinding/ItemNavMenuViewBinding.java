/*
 * Binds one navigation menu entry, a NavItem, to an icon and a title text view. Besides the
 * setItem bit, the binding watches the item's badge count and badge text observables through local
 * field slots 0 and 1. A set() on either reaches onFieldChange, which marks bit 1 or bit 2 so that
 * a rebind follows. executeBindings registers those slots again from the current item whenever its
 * bits cover them, so replacing the item moves the watch to the new item's fields.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DynamicUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevio.android.voicestorm.ViewUtils;
import com.garlevio.android.voicestorm.activity.TabbedNavActivity;

public class ItemNavMenuViewBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = null;

    private long mDirtyFlags = -1L;
    @NonNull
    private final FrameLayout mRoot;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final ImageView iconImage;
    @Nullable
    private TabbedNavActivity.NavItem navItem;

    public ItemNavMenuViewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {

        // The 2 reserves the two observable slots used by updateRegistration in executeBindings.
        super(bindingComponent, root, 2);
        // With no id table, all three views are found through their binding tags: the root at 0,
        // the icon at 1 and the title at 2.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mRoot = (FrameLayout) bindings[0];
        this.mRoot.setTag(null);
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        this.iconImage = (ImageView) bindings[1];
        this.iconImage.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Every mask tested in executeBindings includes 8, so this value forces a full pass.
            mDirtyFlags = 8L;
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

    public void setItem(@Nullable TabbedNavActivity.NavItem Item) {
        this.navItem = Item;
        synchronized (this) {
            // Bit 4 is part of masks 12, 13 and 14, so a new item refreshes the icon, label, title
            // text and tint together.
            mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(51);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the badge count and slot 1 the badge text, matching the updateRegistration
        // calls; any other slot is ignored.
        switch (localFieldId) {
            case 0:
                return onChangeItemBadgeCount((ObservableField<Integer>) object, fieldId);
            case 1:
                return onChangeItemTitle((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeItemBadgeCount(ObservableField<Integer> ItemBadgeCount, int fieldId) {
        // fieldId 0 is what ObservableField reports when its whole value is set; returning true
        // tells the base class to request a rebind.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeItemTitle(ObservableField<String> ItemTitle, int fieldId) {
        // Marks bit 2, which drives the title view from the item's badgeText field.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableField<Integer> itemBadgeCount = null;
        int itemBadgeCountValue = 0;
        TabbedNavActivity.NavItem item = this.navItem;
        CharSequence itemLabel;
        Drawable itemIcon;
        String itemTitleValue;
        boolean itemTitleNotNull;
        // 15 covers any bit. The inner masks split the work: 13 for the count, 12 for the icon and
        // label, and 14 for the text.
        if ((dirtyFlags & 15L) != 0) {
            if ((dirtyFlags & 13L) != 0) {
                if (item != null) {
                    itemBadgeCount = item.badgeCount;
                }
                // Registering even a null field keeps slot 0 pointed at the current item, so a
                // previous item's count no longer triggers rebinds.
                updateRegistration(0, itemBadgeCount);

                // A null field or a null value unboxes to 0.
                itemBadgeCountValue = DynamicUtil.safeUnbox(itemBadgeCount != null ? itemBadgeCount.get() : null);
            }
            if ((dirtyFlags & 12L) != 0 && item != null) {
                itemIcon = item.icon;
                itemLabel = item.label;
            } else {
                itemLabel = null;
                itemIcon = null;
            }
            if ((dirtyFlags & 14L) != 0) {
                ObservableField<String> itemTitle;
                if (item != null) {
                    itemTitle = item.badgeText;
                } else {
                    itemTitle = null;
                }
                updateRegistration(1, itemTitle);

                if (itemTitle != null) {
                    itemTitleValue = itemTitle.get();
                } else {
                    itemTitleValue = null;
                }
                itemTitleNotNull = itemTitleValue != null;
                if ((dirtyFlags & 14L) != 0) {
                    if (itemTitleNotNull) {
                        dirtyFlags |= 32L;
                    } else {
                        dirtyFlags |= 16L;
                    }
                }
            } else {
                itemTitleValue = null;
                itemTitleNotNull = false;
            }
        } else {
            itemLabel = null;
            itemTitleValue = null;
            itemIcon = null;
            itemTitleNotNull = false;
            itemBadgeCountValue = 0;
        }
        // Example: a badgeText of "3" sets bit 32 and shows the title; empty text also sets 32 but
        // hides it; null sets 16 and hides it.
        boolean titleVisible = (dirtyFlags & 32L) != 0 ? !"".equals(itemTitleValue) : false;
        if ((dirtyFlags & 14L) != 0) {
            if (!itemTitleNotNull) {
                titleVisible = false;
            }
        } else {
            titleVisible = false;
        }
        if ((dirtyFlags & 12L) != 0) {
            // Tagging the root with the item replaces the layout tag cleared in the constructor,
            // so the item can be read back from the view.
            this.mRoot.setTag(item);
            ImageViewBindingAdapter.setImageDrawable(this.iconImage, itemIcon);

            // setContentDescription exists from API level 4, so builds below that skip the label.
            if (getBuildSdkInt() >= 4) {
                this.iconImage.setContentDescription(itemLabel);
            }
        }
        if ((dirtyFlags & 14L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, itemTitleValue);
            ViewUtils.setVisible(this.titleText, titleVisible);
        }
        if ((dirtyFlags & 13L) != 0) {
            // The tint call receives the badge count, which is 0 when the count is missing.
            ViewUtils.setImageTint(this.iconImage, itemBadgeCountValue);
        }
    }

    @NonNull
    public static ItemNavMenuViewBinding bind(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {

        // The root must carry this exact tag, otherwise construction is refused with a
        // RuntimeException.
        if (!"layout/item_nav_menu_view_0".equals(root.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + root.getTag());
        }
        return new ItemNavMenuViewBinding(bindingComponent, root);
    }
}
