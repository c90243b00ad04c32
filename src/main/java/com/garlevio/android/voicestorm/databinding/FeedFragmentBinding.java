/*
 * Binds the feed layout, a coordinator root holding the post list, the empty view with its
 * manage-feed button and the load-more spinner. Of its two setters, only setAdapter stores a
 * value. setListener only sets dirty bit 0x1, setAdapter sets 0x2, and invalidateAll sets 0x4.
 * executeBindings hands the stored adapter to the list only when 0x2 or 0x4 is set, so other
 * rebinds leave the list's adapter alone.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.feed.FeedFragment;

/**
 * The feed: the post list, the empty view with its manage-feed button and the load-more
 * indicator. The adapter goes to the list.
 */
public class FeedFragmentBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The four mapped views take slots 1 to 4, after the root at slot 0.
        sViewsWithIds.put(R.id.recycler_view, 1);
        sViewsWithIds.put(R.id.empty_view, 2);
        sViewsWithIds.put(R.id.manage_feed_button, 3);
        sViewsWithIds.put(R.id.load_more_view, 4);
    }

    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final LinearLayout emptyView;
    @NonNull
    public final Button manageFeedButton;
    @NonNull
    public final ProgressBar loadMoreView;
    // views
    @NonNull
    private final CoordinatorLayout rootLayout;
    // variables
    @Nullable
    private FeedFragment.FeedAdapter mAdapter;
    /**
     * All bits are set at first, so the first pass sees the 0x6 mask as dirty.
     */
    private long mDirtyFlags = -1L;

    public FeedFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Five slots: the root plus the four mapped views.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.rootLayout = (CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[1];
        this.emptyView = (LinearLayout) bindings[2];
        this.manageFeedButton = (Button) bindings[3];
        this.loadMoreView = (ProgressBar) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is inside the 0x6 mask, so a full invalidate re-applies the adapter.
            mDirtyFlags = 0x4L;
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

    public void setListener(@Nullable FeedFragment listener) {
        synchronized (this) {
            // Bit 0x1 lies outside the 0x6 mask, so this call alone starts a pass that does not
            // set the adapter again.
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    public void setAdapter(@Nullable FeedFragment.FeedAdapter adapter) {
        this.mAdapter = adapter;
        synchronized (this) {
            // Bit 0x2 marks a new adapter. Example: flags 0x2 & 0x6 gives 0x2, so the list
            // receives it on the next pass.
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    @Nullable
    public FeedFragment.FeedAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Every id is refused; callers use setAdapter and setListener.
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
            // Read and cleared under the lock, so a setter called during this pass marks a fresh
            // bit for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Skips setAdapter when neither bit is set, so a rebind caused only by setListener does
        // not reset the list's adapter.
        if ((dirtyFlags & 0x6L) != 0) {
            this.recyclerView.setAdapter(mAdapter);
        }
    }

    @NonNull
    public static FeedFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent and the same inflation path as the four-argument
        // overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FeedFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FeedFragmentBinding>inflate(inflater, R.layout.fragment_feed, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FeedFragmentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root not inflated from this layout fails the tag check and throws.
        if (!"layout/fragment_feed_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FeedFragmentBinding(bindingComponent, view);
    }
}
