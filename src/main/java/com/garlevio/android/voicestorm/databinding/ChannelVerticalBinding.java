/*
 * Connects a vertical channel row to a DsApiUserChannel, of which this binding draws only the
 * icon; the name, user, provider, checkbox and barrier are exposed as public fields. setChannel
 * stores the channel and raises bit 2, invalidateAll raises bit 8, and executeBindings applies the
 * row background only on a full rebind while reloading the icon on either. getChannel returns the
 * channel last set.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Barrier;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.ViewUtils;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;

public class ChannelVerticalBinding extends android.databinding.ViewDataBinding {
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final Barrier buttonsBarrier;
    @NonNull
    public final CheckBox channelCheck;
    @NonNull
    public final ImageView channelIcon;
    @NonNull
    public final TextView channelName;
    @Nullable
    private DsApiUserChannel channel;
    @NonNull
    public final TextView channelProvider;
    @NonNull
    public final TextView channelUser;
    @NonNull
    public final ConstraintLayout rootLayout;
    /**
     * Bit 2 means the channel changed and bit 8 means a full rebind. The constructor's -1 is
     * replaced by 8 before any bind runs.
     */
    private long dirtyFlags;

    public ChannelVerticalBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1L;
        // Seven slots: the root at 0, the icon as a bound view at 1, and the five id-mapped views
        // at 2 to 6 as listed in the static block.
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.buttonsBarrier = (Barrier) bindings[6];
        this.channelCheck = (CheckBox) bindings[4];
        this.rootLayout = (ConstraintLayout) bindings[0];
        // The root and the icon take bound values, so their tags are cleared; the id-mapped views
        // keep theirs.
        this.rootLayout.setTag(null);
        this.channelIcon = (ImageView) bindings[1];
        this.channelIcon.setTag(null);
        this.channelName = (TextView) bindings[3];
        this.channelProvider = (TextView) bindings[5];
        this.channelUser = (TextView) bindings[2];
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 8L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    /**
     * Null is allowed and reaches loadChannelImage unchanged on the next rebind.
     */
    public void setChannel(@Nullable DsApiUserChannel channel) {
        this.channel = channel;
        synchronized (this) {
            this.dirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Nullable
    public DsApiUserChannel getChannel() {
        // Returns the stored value even before a rebind has drawn it.
        return this.channel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every id is refused, so setChannel is the only way to supply a channel.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copy and clear under the lock, so a setChannel made during this bind raises bit 2
            // again for another pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        DsApiUserChannel channel = this.channel;
        // Only invalidateAll sets bit 8, so the background comes from MessageUtils once after
        // construction or after an explicit full invalidation. setChannel alone leaves flags at 2,
        // and 2 & 8 = 0, so the background stays as it is.
        if ((dirtyFlags & 8L) != 0L) {
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.rootLayout, MessageUtils.getItemBackground());
        }

        // 0xa: channel changed (2) or full rebind (8)
        if ((dirtyFlags & 0xaL) != 0L) {
            // Uses the channel read once at the top of the method, so a single pass draws a single
            // value.
            ViewUtils.loadChannelImage(this.channelIcon, channel);
        }

    }

    @NonNull
    public static ChannelVerticalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ChannelVerticalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (ChannelVerticalBinding) DataBindingUtil.inflate(inflater, R.layout.item_channel_vertical, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ChannelVerticalBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view not tagged with this layout's tag string.
        if (!"layout/item_channel_vertical_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new ChannelVerticalBinding(bindingComponent, view);
        }
    }

    static {
        sIncludes = null;
        // Each index here must match the cast in the constructor; for example, channel_check at 4
        // is cast to CheckBox.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.channel_user, 2);
        sViewsWithIds.put(R.id.channel_name, 3);
        sViewsWithIds.put(R.id.channel_check, 4);
        sViewsWithIds.put(R.id.channel_provider, 5);
        sViewsWithIds.put(R.id.channel_barrier_buttons, 6);
    }
}
