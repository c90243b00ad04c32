/*
 * Binds the channel list layout to five views and three variables: the fragment, a mode and a
 * selectable flag. Each setter stores its value, ORs in its own dirty bit (fragment 0x1, mode 0x2,
 * selectable 0x4) and requests a rebind, while invalidateAll sets 0x8. executeBindings takes and
 * clears those bits, then re-applies the select-all row's visibility and both click listeners on
 * every pass. The listeners send clicks to the fragment's toggleSelectAll and openAddChannel.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.ViewUtils;
import com.garlevio.android.voicestorm.channel.ChannelSelectFragment;

/**
 * The channel list: a "select all" row and the container the channel rows go into. The fragment
 * is the click target of the select-all row and the add-channel button.
 */
public class ChannelFragmentBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 5 follow this order; slot 0 is the root, which gives the count of 6 passed to
        // mapBindings.
        sViewsWithIds.put(R.id.select_all_layout, 1);
        sViewsWithIds.put(R.id.select_all_label, 2);
        sViewsWithIds.put(R.id.select_all_check, 3);
        sViewsWithIds.put(R.id.channel_container, 4);
        sViewsWithIds.put(R.id.add_channel_button, 5);
    }

    @NonNull
    public final LinearLayout selectAllLayout;
    @NonNull
    public final TextView selectAllLabel;
    @NonNull
    public final CheckBox selectAllCheck;
    @NonNull
    public final LinearLayout channelContainer;
    @NonNull
    public final Button addChannelButton;
    // views
    @NonNull
    private final LinearLayout rootLayout;
    // variables
    @Nullable
    private ChannelSelectFragment mFragment;
    /**
     * Stored and returned by getMode; executeBindings does not read it.
     */
    private int mMode;
    private boolean mSelectable;
    /**
     * Starts with all bits set, so a binding is pending from construction until the first
     * executeBindings.
     */
    private long mDirtyFlags = -1L;

    public ChannelFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.selectAllLayout = (LinearLayout) bindings[1];
        this.selectAllLabel = (TextView) bindings[2];
        this.selectAllCheck = (CheckBox) bindings[3];
        this.channelContainer = (LinearLayout) bindings[4];
        this.addChannelButton = (Button) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags with 0x8, the bit above the three variable bits, rather than
            // ORing it in.
            mDirtyFlags = 0x8L;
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

    public void setFragment(@Nullable ChannelSelectFragment fragment) {
        this.mFragment = fragment;
        synchronized (this) {
            // Bit 0x1 belongs to the fragment. The field is written before the lock, and the
            // rebind afterwards picks it up.
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    public void setMode(int mode) {
        this.mMode = mode;
        synchronized (this) {
            // Bit 0x2 belongs to the mode. Example: calling setMode then setSelectable leaves 0x6
            // pending for a single pass.
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    public int getMode() {
        return mMode;
    }

    public void setSelectable(boolean selectable) {
        this.mSelectable = selectable;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        super.requestRebind();
    }

    /**
     * Typed setters are the only way in, because every id given here is refused with false.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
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
        // Copied into a final local so that each listener calls the fragment held at bind time,
        // even if setFragment later swaps it.
        final ChannelSelectFragment fragment = mFragment;
        // Runs on every pass whatever the dirty bits are, so visibility always follows the latest
        // mSelectable.
        ViewUtils.setVisible(this.selectAllLayout, mSelectable);
        // A null fragment sets a null listener, which removes any earlier click handler from the
        // row.
        this.selectAllLayout.setOnClickListener(fragment == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.toggleSelectAll();
            }
        });
        this.addChannelButton.setOnClickListener(fragment == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.openAddChannel();
            }
        });
    }

    @NonNull
    public static ChannelFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app's default DataBindingComponent; the four-argument overload lets a caller
        // pass its own.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ChannelFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ChannelFragmentBinding>inflate(inflater, R.layout.fragment_channels, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ChannelFragmentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view whose tag does not match was not inflated from this layout, so bind() throws
        // rather than casting its children.
        if (!"layout/fragment_channels_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ChannelFragmentBinding(bindingComponent, view);
    }
}
