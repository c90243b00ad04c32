/*
 * Binds the branch dialog layout, which has no variables. The constructor maps four views: the
 * root by its binding tag and the title, message and container by id, exposing the last three as
 * fields. Its rebind pass only clears the dirty bits. The inflate overloads build it from the
 * layout resource, using the default binding component when none is given, and bind wraps an
 * already inflated view after checking its tag.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;

public class BranchDialogBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.branch_title, 1);
        sViewsWithIds.put(R.id.branch_container, 2);
        sViewsWithIds.put(R.id.branch_message, 3);
    }

    @NonNull
    public final LinearLayout branchContainer;
    @NonNull
    public final TextView branchMessage;
    @NonNull
    public final TextView branchTitle;
    // views
    @NonNull
    private final LinearLayout rootLayout;
    private long mDirtyFlags = -1L;

    public BranchDialogBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Four slots: slot 0 is the root, found by its tag, and slots 1 to 3 are found by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.branchContainer = (LinearLayout) bindings[2];
        this.branchMessage = (TextView) bindings[3];
        this.branchTitle = (TextView) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // There is only this one bit; it marks a pass as pending, and that pass has nothing to
            // set.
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
            // Clearing the bits is the whole pass, so hasPendingBindings returns false afterwards.
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static BranchDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BranchDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // attachToRoot keeps LayoutInflater's meaning: with true, the inflated view is added to
        // root.
        return (BranchDialogBinding) DataBindingUtil.inflate(inflater, R.layout.branch_dialog, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static BranchDialogBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // check if the tag is correct
        if (!"layout/branch_dialog_0".equals(view.getTag())) {
            // A view whose tag isn't the branch dialog's marker string is rejected with the tag in
            // the message.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BranchDialogBinding(bindingComponent, view);
    }
}
