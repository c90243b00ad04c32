/*
 * Exposes the fragment_broadcast_select_recipients layout's root, a search field, a select-all
 * label, a recipients list and two more labels as public fields, and binds no values or listeners
 * itself. Construction maps the views, clears the root's tag and requests one rebind. That
 * executeBindings pass only resets the dirty flag.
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
import android.widget.TextView;

import com.dolby.share.R;

public class FragmentBroadcastSelectRecipientsBinding extends android.databinding.ViewDataBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 1 to 5 come from ids. The constructor stores selected_divisions in
        // selectedDivisionsLabel, selected_recipients in selectedRecipientsLabel,
        // search_recipients_groups in searchField, select_all_members in selectAllLabel and
        // select_searched_recipients_groups in selectedRecipientsList.
        sViewsWithIds.put(R.id.selected_divisions, 1);
        sViewsWithIds.put(R.id.selected_recipients, 2);
        sViewsWithIds.put(R.id.search_recipients_groups, 3);
        sViewsWithIds.put(R.id.select_all_members, 4);
        sViewsWithIds.put(R.id.select_searched_recipients_groups, 5);
    }

    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final EditText searchField;
    @NonNull
    public final TextView selectAllLabel;
    @NonNull
    public final RecyclerView selectedRecipientsList;
    @NonNull
    public final TextView selectedDivisionsLabel;
    @NonNull
    public final TextView selectedRecipientsLabel;
    /**
     * Only bit 0x1 is used, and invalidateAll in the constructor replaces the all-ones start value
     * with it.
     */
    private long mDirtyFlags = -1L;

    public FragmentBroadcastSelectRecipientsBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Six slots: the root at 0 plus the five views found by id. Each cast below fails if the
        // layout's view has a different type.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, includedLayouts, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clearing the root's tag means a repeat bind on this view fails its tag check.
        this.rootLayout.setTag(null);
        this.searchField = (EditText) bindings[3];
        this.selectAllLabel = (TextView) bindings[4];
        this.selectedRecipientsList = (RecyclerView) bindings[5];
        this.selectedDivisionsLabel = (TextView) bindings[1];
        this.selectedRecipientsLabel = (TextView) bindings[2];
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
    public static FragmentBroadcastSelectRecipientsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent) {
        return inflate(inflater, container, attachToParent, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentBroadcastSelectRecipientsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (FragmentBroadcastSelectRecipientsBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_broadcast_select_recipients, container, attachToParent, bindingComponent);
    }

    @NonNull
    public static FragmentBroadcastSelectRecipientsBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Throws if the view's tag is not this layout's tag string, for example on a root that was
        // already bound.
        if (!"layout/fragment_broadcast_select_recipients_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentBroadcastSelectRecipientsBinding(bindingComponent, view);
    }

}
