/*
 * Holds the ten views of one notification row and binds nothing but the container's background.
 * There are no variables and no observed fields. The only work is the full pass queued by
 * invalidateAll in the constructor, which sets the background from MessageUtils. The other views
 * are exposed as public fields with no bound values.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.util.MessageUtils;

public class ItemNotificationBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Nine views are found by id at slots 1 to 9; slot 0 is the tagged root container.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.top_padding, 1);
        sViewsWithIds.put(R.id.notification_unread_indicator, 2);
        sViewsWithIds.put(R.id.notification_image, 3);
        sViewsWithIds.put(R.id.notification_title, 4);
        sViewsWithIds.put(R.id.notification_pinned, 5);
        sViewsWithIds.put(R.id.notification_text, 6);
        sViewsWithIds.put(R.id.notification_created_date, 7);
        sViewsWithIds.put(R.id.notification_action_text, 8);
        sViewsWithIds.put(R.id.bottom_padding, 9);
    }

    private long mDirtyFlags = -1L;
    @NonNull
    public final View topPadding;
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final TextView actionText;
    @NonNull
    public final TextView createdDateText;
    @NonNull
    public final ImageView image;
    @NonNull
    public final ImageView pinnedIcon;
    @NonNull
    public final TextView text;
    @NonNull
    public final TextView title;
    @NonNull
    public final View unreadIndicator;
    @NonNull
    public final View bottomPadding;

    public ItemNotificationBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {

        super(bindingComponent, root, 0);
        // Ten slots cover indices 0 to 9. Only the container has a binding tag to clear; the
        // id-mapped views keep their tags.
        Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.bottomPadding = (View) bindings[9];
        this.container = (ConstraintLayout) bindings[0];
        this.container.setTag(null);
        this.actionText = (TextView) bindings[8];
        this.createdDateText = (TextView) bindings[7];
        this.image = (ImageView) bindings[3];
        this.pinnedIcon = (ImageView) bindings[5];
        this.text = (TextView) bindings[6];
        this.title = (TextView) bindings[4];
        this.unreadIndicator = (View) bindings[2];
        this.topPadding = (View) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag, and this is the only place that sets it, so the background
            // is applied only after construction or an explicit invalidateAll.
            mDirtyFlags = 1L;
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

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables exist, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Reading and clearing under the lock keeps a concurrent invalidateAll from being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 1L) != 0) {
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.container, MessageUtils.getItemRootAttribute());
        }
    }

    @NonNull
    public static ItemNotificationBinding bind(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {

        // The root must carry this exact tag, otherwise construction is refused with a
        // RuntimeException.
        if (!"layout/item_notification_0".equals(root.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + root.getTag());
        }
        return new ItemNotificationBinding(bindingComponent, root);
    }
}
