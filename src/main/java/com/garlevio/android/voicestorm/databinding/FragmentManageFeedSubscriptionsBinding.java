/*
 * Holds references to a subscriptions screen's two views, a coordinator root and a recycler list,
 * and binds no data to them. The constructor captures the views. The static inflate and bind
 * methods create the binding from the layout or from an existing view carrying the layout tag.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dolby.share.R;

public class FragmentManageFeedSubscriptionsBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViews;

    private long dirtyFlags = -1L;
    @NonNull
    private final CoordinatorLayout coordinator;
    @NonNull
    public final RecyclerView subscriptionsList;

    static {
        sViews = new SparseIntArray();
        // The list has no binding expressions, so it is located by its id and placed in slot 1
        // rather than found by a tag.
        sViews.put(R.id.subscriptions_list, 1);
    }

    public FragmentManageFeedSubscriptionsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Two slots: the root coordinator in slot 0, found by tag, and the id-mapped list in slot
        // 1.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViews);
        this.coordinator = (CoordinatorLayout) bindings[0];
        this.coordinator.setTag(null);
        // Its tag is left unchanged, since it was found by id.
        this.subscriptionsList = (RecyclerView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // With no variables, 0x2 is the only bit ever set after construction, and
            // executeBindings just clears it.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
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
            // Clearing the flags is the whole pass; it is what lets hasPendingBindings report
            // false afterwards.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentManageFeedSubscriptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentManageFeedSubscriptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentManageFeedSubscriptionsBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_manage_feed_subscriptions, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentManageFeedSubscriptionsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose tag doesn't name this layout.
        if (!"layout/fragment_manage_feed_subscriptions_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentManageFeedSubscriptionsBinding(bindingComponent, view);
    }
}
