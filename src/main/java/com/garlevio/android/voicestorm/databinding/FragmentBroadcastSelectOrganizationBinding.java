/*
 * Exposes the root, two labels and a selection list from the
 * fragment_broadcast_select_organization layout as public fields, with no bound values, variables
 * or listeners. The constructor locates the views and calls invalidateAll, and the first
 * executeBindings pass only clears the dirty flag. Code that uses the binding reads and fills the
 * views itself after inflate or bind.
 */
package com.garlevio.android.voicestorm.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.ListViewCompat;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;

public class FragmentBroadcastSelectOrganizationBinding extends android.databinding.ViewDataBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 1 to 3 are found by id: reporting_manager goes to reportingManagerLabel,
        // selected_organizations to selectedOrganizationsLabel, and selection_options to
        // selectionOptionsList. Slot 0, the root, is found by tag.
        sViewsWithIds.put(R.id.reporting_manager, 1);
        sViewsWithIds.put(R.id.selected_organizations, 2);
        sViewsWithIds.put(R.id.selection_options, 3);
    }

    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final TextView reportingManagerLabel;
    @NonNull
    public final TextView selectedOrganizationsLabel;
    @NonNull
    public final ListViewCompat selectionOptionsList;
    /**
     * Only bit 0x1 is used; the initial all-ones value is replaced by the constructor's
     * invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public FragmentBroadcastSelectOrganizationBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, includedLayouts, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clearing the root's tag makes a repeat bind on the same view fail the tag check.
        this.rootLayout.setTag(null);
        this.reportingManagerLabel = (TextView) bindings[1];
        this.selectedOrganizationsLabel = (TextView) bindings[2];
        // The view with id selection_options must be a ListViewCompat, or this cast fails during
        // construction.
        this.selectionOptionsList = (ListViewCompat) bindings[3];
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
    public static FragmentBroadcastSelectOrganizationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent) {
        return inflate(inflater, container, attachToParent, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentBroadcastSelectOrganizationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (FragmentBroadcastSelectOrganizationBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_broadcast_select_organization, container, attachToParent, bindingComponent);
    }

    @NonNull
    public static FragmentBroadcastSelectOrganizationBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A mismatched or missing tag throws, and the tag found is included in the message.
        if (!"layout/fragment_broadcast_select_organization_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentBroadcastSelectOrganizationBinding(bindingComponent, view);
    }

}
