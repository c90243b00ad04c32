/*
 * Binds a ShareChannelRow to a horizontal channel item. The row's channel supplies the image, its
 * provider name becomes the image's content description, its isVisible result shows or hides the
 * whole item, and clicks on the image go back to the row. setSharePost stores the row and raises a
 * dirty bit; executeBindings reads the row once per rebind and pushes all four values to the views
 * together. Each binding keeps one ChannelClickListener, reused and pointed at whichever row is
 * current.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.ViewUtils;
import com.garlevio.android.voicestorm.sharepost.ShareChannelRow;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;

public class ChannelHorizontalBinding extends android.databinding.ViewDataBinding {
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final ImageView channelImage;
    @Nullable
    private ShareChannelRow sharePost;
    private ChannelClickListener clickListener;
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Bit 1 means the row changed; bit 2 is the full rebind set by invalidateAll.
     */
    private long dirtyFlags;

    public ChannelHorizontalBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1L;
        // sViewsWithIds is null, so both slots hold bound views: the root layout at 0 and the
        // channel image at 1.
        Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.channelImage = (ImageView) bindings[1];
        this.channelImage.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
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
     * Null is accepted; the row is read only on the next rebind.
     */
    public void setSharePost(@Nullable ShareChannelRow sharePost) {
        this.sharePost = sharePost;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(11);
        super.requestRebind();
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
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        // These defaults apply when the row is null: a hidden item, a null channel, no click
        // listener and no content description.
        boolean rootVisible = false;
        DsApiUserChannel sharePostChannel = null;
        OnClickListener channelImageClickListener = null;
        String channelImageContentDescription = null;
        ShareChannelRow sharePost = this.sharePost;
        DsApiEnums.ChannelTypeEnum channelImageContentDescription1 = null;
        if ((dirtyFlags & 3L) != 0L) {
            if (sharePost != null) {
                // the click listener is created once and rebound to the current row
                if (this.clickListener == null) {
                    this.clickListener = new ChannelClickListener();
                }

                // bindSharePost returns the listener itself for a non-null row, so the image gets
                // the shared listener, now aimed at this row.
                channelImageClickListener = this.clickListener.bindSharePost(sharePost);
                sharePostChannel = sharePost.channel;
                rootVisible = sharePost.isVisible();
            }

            if (sharePostChannel != null) {
                // The provider may be null; when present its enum name() becomes the description
                // text, so the text is the constant's identifier, not a localized label.
                channelImageContentDescription1 = sharePostChannel.getProvider();
            }

            if (channelImageContentDescription1 != null) {
                channelImageContentDescription = channelImageContentDescription1.name();
            }
        }

        if ((dirtyFlags & 3L) != 0L) {
            // setContentDescription exists from API level 4, hence the check on the build SDK
            // version.
            if (getBuildSdkInt() >= 4) {
                this.channelImage.setContentDescription(channelImageContentDescription);
            }

            // A null listener here removes the one left by an earlier bind.
            this.channelImage.setOnClickListener(channelImageClickListener);
            ViewUtils.loadChannelImage(this.channelImage, sharePostChannel);
            // Visibility applies to the whole item, so a row whose isVisible is false hides its
            // image as well.
            ViewUtils.setVisible(this.rootLayout, rootVisible);
        }

    }

    @NonNull
    public static ChannelHorizontalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ChannelHorizontalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (ChannelHorizontalBinding) DataBindingUtil.inflate(inflater, R.layout.item_channel_horizontal, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ChannelHorizontalBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view not tagged with this layout's tag string.
        if (!"layout/item_channel_horizontal_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new ChannelHorizontalBinding(bindingComponent, view);
        }
    }

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * Forwards clicks on the image to the bound row's onChannelClick, passing the clicked view.
     */
    public static class ChannelClickListener implements OnClickListener {
        private ShareChannelRow sharePost;

        public ChannelClickListener bindSharePost(ShareChannelRow sharePost) {
            this.sharePost = sharePost;
            // A null row yields null, so the caller can clear the view's listener in one step; the
            // stored row is overwritten either way.
            return sharePost == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            // executeBindings only attaches this listener after binding a non-null row, so the row
            // read here is the one last bound.
            this.sharePost.onChannelClick(view);
        }
    }
}
