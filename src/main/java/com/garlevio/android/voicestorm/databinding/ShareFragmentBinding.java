/*
 * Binds the share screen layout: the constructor maps 22 views by id into public fields, and
 * executeBindings attaches click listeners that call into the SharePostFragment held in mFragment.
 * The three setters (fragment, is-twitter, reaction type) each OR one bit into mDirtyFlags and
 * request a rebind. executeBindings takes and clears the flags under the object lock, then
 * re-wires the listeners only when the fragment bit or the full-rebind bit is set. The static
 * inflate and bind methods both end in the constructor, whose closing invalidateAll makes the
 * first pass wire every listener.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.customviews.TwitterCharCounter;
import com.garlevio.android.voicestorm.sharepost.SharePostFragment;
import com.garlevio.dsapi.v1.type.DsApiEnums;

/**
 * The share screen: the reaction text, the selected channels, one icon, switch and composer per
 * channel kind (Twitter, Facebook, the others), the share button and a progress bar. Icon
 * clicks, the switches (the next suggested text) and the share button go to the fragment.
 */
public class ShareFragmentBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Each view id maps to its slot in the bindings array that the constructor reads; slot 0
        // is kept for the root, so the ids take slots 1 to 22 and the array needs 23 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.content_layout, 1);
        sViewsWithIds.put(R.id.reaction_edit_text, 2);
        sViewsWithIds.put(R.id.selected_channels_layout, 3);
        sViewsWithIds.put(R.id.twitter_icon_layout, 4);
        sViewsWithIds.put(R.id.twitter_icon_button, 5);
        sViewsWithIds.put(R.id.facebook_icon_layout, 6);
        sViewsWithIds.put(R.id.facebook_icon_button, 7);
        sViewsWithIds.put(R.id.other_icon_layout, 8);
        sViewsWithIds.put(R.id.other_icon_button, 9);
        sViewsWithIds.put(R.id.other_icon_count, 10);
        sViewsWithIds.put(R.id.twitter_share_layout, 11);
        sViewsWithIds.put(R.id.twitter_switch_button, 12);
        sViewsWithIds.put(R.id.twitter_edit_text, 13);
        sViewsWithIds.put(R.id.twitter_char_counter, 14);
        sViewsWithIds.put(R.id.facebook_share_layout, 15);
        sViewsWithIds.put(R.id.facebook_switch_button, 16);
        sViewsWithIds.put(R.id.facebook_edit_text, 17);
        sViewsWithIds.put(R.id.other_share_layout, 18);
        sViewsWithIds.put(R.id.other_switch_button, 19);
        sViewsWithIds.put(R.id.other_edit_text, 20);
        sViewsWithIds.put(R.id.share_button, 21);
        sViewsWithIds.put(R.id.progress_bar, 22);
    }

    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final EditText reactionEditText;
    @NonNull
    public final LinearLayout selectedChannelsLayout;
    @NonNull
    public final LinearLayout twitterIconLayout;
    @NonNull
    public final ImageButton twitterIconButton;
    @NonNull
    public final LinearLayout facebookIconLayout;
    @NonNull
    public final ImageButton facebookIconButton;
    @NonNull
    public final FrameLayout otherIconLayout;
    @NonNull
    public final ImageButton otherIconButton;
    @NonNull
    public final TextView otherIconCount;
    @NonNull
    public final LinearLayout twitterShareLayout;
    @NonNull
    public final Button twitterSwitchButton;
    @NonNull
    public final EditText twitterEditText;
    @NonNull
    public final TwitterCharCounter twitterCharCounter;
    @NonNull
    public final LinearLayout facebookShareLayout;
    @NonNull
    public final Button facebookSwitchButton;
    @NonNull
    public final EditText facebookEditText;
    @NonNull
    public final LinearLayout otherShareLayout;
    @NonNull
    public final Button otherSwitchButton;
    @NonNull
    public final EditText otherEditText;
    @NonNull
    public final Button shareButton;
    @NonNull
    public final ProgressBar progressBar;
    // views
    @NonNull
    private final LinearLayout rootLayout;
    // variables
    @Nullable
    private SharePostFragment mFragment;
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x8 before any
     * rebind runs.
     */
    private long mDirtyFlags = -1L;

    public ShareFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Each cast below must match the view class that the layout declares for that id, or
        // construction fails with a ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout = (LinearLayout) bindings[1];
        this.reactionEditText = (EditText) bindings[2];
        this.selectedChannelsLayout = (LinearLayout) bindings[3];
        this.twitterIconLayout = (LinearLayout) bindings[4];
        this.twitterIconButton = (ImageButton) bindings[5];
        this.facebookIconLayout = (LinearLayout) bindings[6];
        this.facebookIconButton = (ImageButton) bindings[7];
        this.otherIconLayout = (FrameLayout) bindings[8];
        this.otherIconButton = (ImageButton) bindings[9];
        this.otherIconCount = (TextView) bindings[10];
        this.twitterShareLayout = (LinearLayout) bindings[11];
        this.twitterSwitchButton = (Button) bindings[12];
        this.twitterEditText = (EditText) bindings[13];
        this.twitterCharCounter = (TwitterCharCounter) bindings[14];
        this.facebookShareLayout = (LinearLayout) bindings[15];
        this.facebookSwitchButton = (Button) bindings[16];
        this.facebookEditText = (EditText) bindings[17];
        this.otherShareLayout = (LinearLayout) bindings[18];
        this.otherSwitchButton = (Button) bindings[19];
        this.otherEditText = (EditText) bindings[20];
        this.shareButton = (Button) bindings[21];
        this.progressBar = (ProgressBar) bindings[22];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 lies above the three setter bits (0x1 fragment, 0x2 is-twitter, 0x4 reaction
            // type) and stands for a full rebind; assigning instead of OR-ing drops any single
            // bits already pending, and the full rebind covers them.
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

    public void setFragment(@Nullable SharePostFragment fragment) {
        // The field is written outside the lock and read by executeBindings; setting null clears
        // every listener on the next rebind.
        this.mFragment = fragment;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    /**
     * Flags bit 0x2 and requests a rebind; executeBindings tests only bits 0x1 and 0x8, so with
     * 0x2 alone pending the rebind re-wires nothing.
     */
    public void setIsTwitter(boolean isTwitter) {
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    public void setReactionType(@Nullable DsApiEnums.ProviderReactionTypeEnum reactionType) {
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        super.requestRebind();
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing the flags in one locked step means a setter called while the views
        // update lands in a fresh word and requests its own rebind, so its bit is not lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The listeners capture this local copy, so each listener keeps the fragment that was set
        // when it was created, even if mFragment changes later.
        final SharePostFragment fragment = mFragment;
        // 0x9 is 0x8 | 0x1, so the listeners are rebuilt after invalidateAll or setFragment.
        // Example: with flags 0x6 (is-twitter and reaction type only), 0x6 & 0x9 is 0 and the
        // existing listeners stay.
        if ((dirtyFlags & 0x9L) != 0) {
            // With no fragment the listener is null, which removes any listener set on an earlier
            // pass.
            this.twitterIconButton.setOnClickListener(fragment == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three channel icons share the same fragment handler, which receives the
                    // clicked view itself.
                    fragment.onChannelIconClick(v);
                }
            });
            this.facebookIconButton.setOnClickListener(fragment == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onChannelIconClick(v);
                }
            });
            this.otherIconButton.setOnClickListener(fragment == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onChannelIconClick(v);
                }
            });
            // One listener instance serves the three switch buttons; a click on any of them calls
            // cycleAllSuggestions, which takes no view, so every switch has the same effect.
            View.OnClickListener switchListener = fragment == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.cycleAllSuggestions();
                }
            };
            this.twitterSwitchButton.setOnClickListener(switchListener);
            this.facebookSwitchButton.setOnClickListener(switchListener);
            this.otherSwitchButton.setOnClickListener(switchListener);
            // The share button is passed to the fragment's general onClick handler, with the
            // button as the view.
            this.shareButton.setOnClickListener(fragment == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onClick(v);
                }
            });
        }
    }

    @NonNull
    public static ShareFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent that DataBindingUtil holds.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ShareFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ShareFragmentBinding>inflate(inflater, R.layout.fragment_share_post, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ShareFragmentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The tag must equal this layout's tag string exactly; any other value, including null,
        // throws before construction.
        if (!"layout/fragment_share_post_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ShareFragmentBinding(bindingComponent, view);
    }
}
