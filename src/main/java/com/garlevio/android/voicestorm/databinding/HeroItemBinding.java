/*
 * Maps the hero item layout's four views into fields, with no variables and no binding
 * expressions. executeBindings does nothing but clear the dirty flag, and bind checks the root
 * view's tag before it builds the binding.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;

public class HeroItemBinding extends ViewDataBinding {

    /**
     * There are no included layouts, so mapBindings receives null for the include table.
     */
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 3 are found by view id. Slot 0 is the root view, which has no entry here.
        sViewsWithIds.put(R.id.subscriptions_selector, 1);
        sViewsWithIds.put(R.id.subscription_text, 2);
        sViewsWithIds.put(R.id.drop_down_image, 3);
    }

    public
    @NonNull
    final ImageView dropDownImage;
    public
    @NonNull
    final TextView subscriptionText;
    public
    @NonNull
    final LinearLayout rootLayout;
    private
    @NonNull
    final FrameLayout subscriptionsSelector;
    private long dirtyFlags = -1L;

    public HeroItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.dropDownImage = ((ImageView) bindings[3]);
        // Slot 0 is the root view, a FrameLayout kept private, and its tag is cleared. rootLayout
        // is the LinearLayout in slot 1, not the root view.
        this.subscriptionsSelector = ((FrameLayout) bindings[0]);
        this.subscriptionsSelector.setTag(null);
        this.subscriptionText = ((TextView) bindings[2]);
        this.rootLayout = ((LinearLayout) bindings[1]);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from construction or invalidateAll until the next executeBindings clears
            // the flag.
            return (dirtyFlags != 0L);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int index, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;

        synchronized (this) {
            // The snapshot is taken but never tested, because no view depends on it.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @NonNull
    public static HeroItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any root whose tag is not "layout/item_hero_0" throws, and the message includes the tag.
        if (!"layout/item_hero_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new HeroItemBinding(bindingComponent, view);
    }
}
