/*
 * Holds the root, a search field and a managers list from the
 * fragment_broadcast_select_reporting_manager layout, with no values, variables or listeners bound
 * here. The constructor maps the views and requests a rebind. executeBindings only clears the
 * flag, so after the first pass hasPendingBindings is false until invalidateAll is called again.
 */
package com.garlevio.android.voicestorm.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dolby.share.R;

public class FragmentBroadcastSelectReportingManagerBinding extends android.databinding.ViewDataBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // search_reporting_manager goes to slot 1 and searchField, and
        // select_searched_reporting_managers to slot 2 and managersList. The root, in slot 0, is
        // found by its tag.
        sViewsWithIds.put(R.id.search_reporting_manager, 1);
        sViewsWithIds.put(R.id.select_searched_reporting_managers, 2);
    }

    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final EditText searchField;
    @NonNull
    public final RecyclerView managersList;
    /**
     * All ones at first, then narrowed to 0x1, the single bit this binding uses, by the
     * constructor's invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public FragmentBroadcastSelectReportingManagerBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, includedLayouts, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clearing the root's tag makes a second bind on the same view fail its tag check.
        this.rootLayout.setTag(null);
        this.searchField = (EditText) bindings[1];
        this.managersList = (RecyclerView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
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
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentBroadcastSelectReportingManagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent) {
        return inflate(inflater, container, attachToParent, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentBroadcastSelectReportingManagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (FragmentBroadcastSelectReportingManagerBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_broadcast_select_reporting_manager, container, attachToParent, bindingComponent);
    }

    @NonNull
    public static FragmentBroadcastSelectReportingManagerBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A view whose tag is not this layout's tag string is rejected with a RuntimeException
        // that shows the tag found.
        if (!"layout/fragment_broadcast_select_reporting_manager_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentBroadcastSelectReportingManagerBinding(bindingComponent, view);
    }

}
