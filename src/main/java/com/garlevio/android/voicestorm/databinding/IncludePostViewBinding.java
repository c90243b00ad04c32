/*
 * Wraps an inflated post view layout whose single tracked view is its PostView root, with no
 * variables to bind. It offers only bind, which checks the view's layout tag before construction.
 * The constructor maps the root, clears that tag, stores the binding on it and schedules a first
 * pass. That pass, like every later one, only takes and clears the dirty flag under the object's
 * lock.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.garlevio.android.voicestorm.customviews.PostView;

/**
 * A post view; its parts are found by the view itself.
 */
public class IncludePostViewBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    // views
    @NonNull
    private final PostView postView;
    private long mDirtyFlags = -1L;

    public IncludePostViewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // One slot and no id table, so the array holds only the root, which must be a PostView for
        // the cast to succeed.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.postView = (PostView) bindings[0];
        this.postView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the sole flag bit and replaces the constructor's all-ones start.
            mDirtyFlags = 0x1L;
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

    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The snapshot is taken only to clear the flag; no view depends on it.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static IncludePostViewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view with any other tag, or none, throws instead of being wrapped.
        if (!"layout/include_post_view_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new IncludePostViewBinding(bindingComponent, view);
    }
}
