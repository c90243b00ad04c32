/*
 * Binds the add-channel layout to one SharePostFragment, and the only thing it binds is the root's
 * click listener, which calls onClickChannelList on that fragment. setChannel stores the fragment
 * and marks bit 0x1 dirty, while invalidateAll marks the full-refresh bit 0x2. executeBindings
 * takes and clears the flags, then rebinds the listener when either bit is set. inflate and bind
 * create the binding for the item_add_channel_horizontal layout.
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
import com.garlevio.android.voicestorm.sharepost.SharePostFragment;

/**
 * The "add channel" entry at the end of the share screen's channel row. A click opens the
 * channel list of the fragment bound as channel.
 */
public class AddChannelHorizontalBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // There are no included layouts and no child views with ids, so the root is the only view
        // mapped.
        sIncludes = null;
        sViewsWithIds = null;
    }

    // views
    @NonNull
    private final LinearLayout rootLayout;
    // variables
    @Nullable
    private SharePostFragment mChannel;
    /**
     * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;

    public AddChannelHorizontalBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // One slot, index 0, which holds the root layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the layout tag that bind checks, so passing this same view to bind again throws;
        // setRootTag then records the binding on the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flags are only read and written under this lock, so a setter that runs during
        // executeBindings marks its bit for the next pass instead of losing it.
        synchronized (this) {
            mDirtyFlags = 0x2L;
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

    /**
     * The fragment is stored before the bit is marked; the click listener changes only on the next
     * binding pass, not during this call.
     */
    public void setChannel(@Nullable SharePostFragment channel) {
        this.mChannel = channel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    /**
     * Returns false for any id, so no variable comes in through this generic setter; setChannel is
     * the only way in.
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
        final SharePostFragment channel = mChannel;
        // 0x3 covers both bits. For example, after setChannel alone the flags are 0x1, and 0x1 &
        // 0x3 is 1, so the listener is rebound.
        if ((dirtyFlags & 0x3L) != 0) {
            // A null channel clears the listener. A non-null one is captured in the final local,
            // so a later setChannel takes effect only after another pass.
            this.rootLayout.setOnClickListener(channel == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    channel.onClickChannelList();
                }
            });
        }
    }

    @NonNull
    public static AddChannelHorizontalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AddChannelHorizontalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<AddChannelHorizontalBinding>inflate(inflater, R.layout.item_add_channel_horizontal, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static AddChannelHorizontalBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The view must carry this layout's tag; a view from another layout, or one whose tag was
        // already cleared by a constructor, makes this throw.
        if (!"layout/item_add_channel_horizontal_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AddChannelHorizontalBinding(bindingComponent, view);
    }
}
