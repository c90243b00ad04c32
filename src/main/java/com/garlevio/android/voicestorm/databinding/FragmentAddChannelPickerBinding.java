/*
 * Gives typed access to the add-channel picker layout: a picker list container, found by resource
 * id, inside a root linear layout. Instances come from inflate, or from bind on a root that
 * carries the layout tag; any other root makes bind throw. No view is updated from data, and
 * executeBindings only clears the pending flag that invalidateAll sets in the constructor.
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

import com.dolby.share.R;
import com.garlevio.android.voicestorm.channel.ChannelPickerFragment;

public class FragmentAddChannelPickerBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final LinearLayout pickerList;
    private long dirtyFlags = -1;
    @NonNull
    private final LinearLayout rootLayout;
    @Nullable
    private ChannelPickerFragment channel;
    @Nullable
    private String filter;

    @NonNull
    public static FragmentAddChannelPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default binding component, which is null unless one has been set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentAddChannelPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate inflates the layout and creates its binding, which is returned
        // here cast to this type.
        return (FragmentAddChannelPickerBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_add_channel_picker, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentAddChannelPickerBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A missing or different tag throws instead of binding.
        if ("layout/fragment_add_channel_picker_0".equals(view.getTag())) {
            return new FragmentAddChannelPickerBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any non-zero value keeps hasPendingBindings true until the next pass clears it.
            this.dirtyFlags = 4;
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

    public void setChannel(@Nullable ChannelPickerFragment channel) {
        this.channel = channel;
    }

    public void setFilter(@Nullable String filter) {
        this.filter = filter;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flags are only reset; no view depends on them.
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // Slot 1 holds the picker list, found by id. Slot 0 is the root, found by its tag, which
        // is then cleared.
        sparseIntArray.put(R.id.add_channel_picker_list, 1);
    }

    public FragmentAddChannelPickerBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.pickerList = (LinearLayout) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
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
