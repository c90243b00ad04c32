/*
 * Gives typed access to a bottom sheet layout whose root is a nested scroll view holding a title
 * text view and an options container. Instances come from inflate, or from bind on a root that
 * carries the layout tag. No values are bound: invalidateAll, run by the constructor, sets a
 * pending flag that executeBindings only clears, and callers fill the views through the public
 * fields.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;

public class FragmentBottomSheetBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final LinearLayout optionsContainer;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final NestedScrollView scrollView;
    private long dirtyFlags = -1;

    @NonNull
    public static FragmentBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default binding component, which is null unless one has been set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate inflates the layout and creates its binding, which is returned
        // here cast to this type.
        return (FragmentBottomSheetBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_bottom_sheet, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentBottomSheetBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any other tag, including none, throws a RuntimeException.
        if ("layout/fragment_bottom_sheet_0".equals(view.getTag())) {
            return new FragmentBottomSheetBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any non-zero value keeps hasPendingBindings true until the next pass.
            this.dirtyFlags = 1;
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
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flags is the whole pass; afterwards hasPendingBindings returns false.
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // The title and the options container are found by resource id at slots 1 and 2; slot 0 is
        // the scroll view root.
        sparseIntArray.put(R.id.bottom_sheet_title, 1);
        sparseIntArray.put(R.id.schedule_options_container, 2);
    }

    public FragmentBottomSheetBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.scrollView = (NestedScrollView) bindings[0];
        // Only the root's tag is cleared; the id-mapped children keep theirs.
        this.scrollView.setTag(null);
        this.titleView = (TextView) bindings[1];
        this.optionsContainer = (LinearLayout) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
