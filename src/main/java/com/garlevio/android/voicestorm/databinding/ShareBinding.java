/*
 * Binds a shared-post row with a title, a byline, a stats block of four counters and a strip of
 * channel icons. Only the icon container receives data from the binding: its background from
 * MessageUtils, applied when invalidateAll has set bit 1. The title, byline and counters are
 * public fields for callers to fill in directly. executeBindings takes and clears the flags under
 * the object lock before applying anything.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.util.MessageUtils;

public class ShareBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts with every bit set (-1) until the constructor's invalidateAll sets it to 1, the only
     * flag used here.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final FrameLayout rootLayout;
    @NonNull
    private final LinearLayout postIconContainer;
    @NonNull
    public final TextView postByline;
    @NonNull
    public final LinearLayout postStats;
    @NonNull
    public final TextView postStatsClicks;
    @NonNull
    public final TextView postStatsImpressions;
    @NonNull
    public final TextView postStatsReactions;
    @NonNull
    public final TextView postStatsShares;
    @NonNull
    public final TextView postTitle;
    @NonNull
    public final LinearLayout shareChannelIcons;

    public ShareBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Ten slots: 0 is the root, 1 the icon container, and 2 to 9 are found by id through
        // sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.postIconContainer = (LinearLayout) bindings[1];
        // The root and the icon container are held by slot index, so their tags are cleared once
        // they are mapped.
        this.postIconContainer.setTag(null);
        this.postByline = (TextView) bindings[4];
        this.postStats = (LinearLayout) bindings[5];
        // Slot order differs from field order: shares is 6, clicks 7, reactions 8 and impressions
        // 9, matching the id table below.
        this.postStatsClicks = (TextView) bindings[7];
        this.postStatsImpressions = (TextView) bindings[9];
        this.postStatsReactions = (TextView) bindings[8];
        this.postStatsShares = (TextView) bindings[6];
        this.postTitle = (TextView) bindings[3];
        this.shareChannelIcons = (LinearLayout) bindings[2];
        setRootTag(root);
        this.invalidateAll();
    }

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each id here must match the slot index used in the constructor, or a view would be cast
        // to the wrong field.
        sViewsWithIds.put(R.id.share_channel_icons, 2);
        sViewsWithIds.put(R.id.post_title, 3);
        sViewsWithIds.put(R.id.post_byline, 4);
        sViewsWithIds.put(R.id.post_stats, 5);
        sViewsWithIds.put(R.id.post_stats_shares, 6);
        sViewsWithIds.put(R.id.post_stats_clicks, 7);
        sViewsWithIds.put(R.id.post_stats_reactions, 8);
        sViewsWithIds.put(R.id.post_stats_impressions, 9);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True only between an invalidateAll and the next executeBindings, since nothing else
            // sets a flag.
            return this.mDirtyFlags != 0L;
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
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        // The background is fetched only after invalidateAll, so it is not refreshed again until
        // the next full invalidation.
        if ((dirtyFlags & 1L) != 0L) {
            // read MessageUtils.getBackgroundDrawable()
            ViewBindingAdapter.setBackground(this.postIconContainer, MessageUtils.getBackgroundDrawable());
        }

    }

    @NonNull
    public static ShareBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view tagged as this layout's first variant is bound; any other tag throws.
        if (!"layout/item_share_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new ShareBinding(bindingComponent, view);
        }
    }


}
