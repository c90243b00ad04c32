/*
 * Binds the broadcast-detail fragment layout, whose root is a ScrollView, and exposes one child
 * view that is found by id. The constructor maps the view tree once, keeps references to the root
 * and the detail view, and schedules a first rebind. No variables are accepted and executeBindings
 * only clears the pending flags, so the dirty-flag cycle tracks that first pass and writes nothing
 * to the views.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import com.dolby.share.R;

public class FragmentViewBroadcastDetailBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @Nullable
    public final View detailView;
    private long dirtyFlags = -1L;
    @NonNull
    private final ScrollView scrollView;

    static {
        // The view with this id goes to slot 1 of the mapped array, and slot 0 is kept for the
        // root, so mapBindings is given a count of 2.
        sViewsWithIds.put(R.id.broadcast_detail_view, 1);
    }

    public FragmentViewBroadcastDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 0);
        Object[] bindings = mapBindings(bindingComponent, view, 2, sIncludes, sViewsWithIds);
        this.detailView = (View) bindings[1];
        this.scrollView = (ScrollView) bindings[0];
        // Clearing the root's layout tag and then calling setRootTag attaches this binding to the
        // view, and the library can then find the binding from the view.
        this.scrollView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value makes hasPendingBindings return true until executeBindings resets
            // the flags to 0.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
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

    @NonNull
    public static FragmentViewBroadcastDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root that carries this layout's marker tag is accepted; any other tag, including
        // null, ends in a RuntimeException that names the tag found.
        if ("layout/fragment_view_broadcast_detail_0".equals(view.getTag())) {
            return new FragmentViewBroadcastDetailBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
