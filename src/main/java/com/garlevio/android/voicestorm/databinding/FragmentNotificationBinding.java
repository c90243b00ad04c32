/*
 * Wraps the inflated notification layout and exposes its pull-to-refresh container, list, two
 * progress bars and empty text as fields looked up by id. The single variable, a
 * NotificationAdapter, reaches the list through dirty flags. setAdapter stores it, sets bit 0x1
 * and asks for a rebind, and executeBindings later hands it to the RecyclerView. invalidateAll
 * sets bit 0x2, which executeBindings treats like an adapter change, so a full refresh also
 * reapplies the adapter. Flags are read and written under the object's lock, and views are touched
 * only inside executeBindings.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.notification.NotificationFragment;

/**
 * The notification list with its pull-to-refresh, the progress indicators and the empty text.
 * The adapter goes to the list.
 */
public class FragmentNotificationBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps each view id to its slot in the array mapBindings returns. Slot 0 is the root, so
        // these run from 1 to 5 and the constructor's count of 6 covers them all.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.swipe_refresh, 1);
        sViewsWithIds.put(R.id.recycler_view, 2);
        sViewsWithIds.put(R.id.progress, 3);
        sViewsWithIds.put(R.id.load_more_progress, 4);
        sViewsWithIds.put(R.id.empty_text, 5);
    }

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final ProgressBar progress;
    @NonNull
    public final ProgressBar loadMoreProgress;
    @NonNull
    public final TextView emptyText;
    // views
    @NonNull
    private final FrameLayout rootLayout;
    // variables
    @Nullable
    private NotificationFragment.NotificationAdapter mAdapter;
    /**
     * Bit 0x1 marks the adapter as changed and 0x2 marks a full invalidation. The value -1 sets
     * both until the constructor's invalidateAll replaces it with 0x2.
     */
    private long mDirtyFlags = -1L;

    public FragmentNotificationBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.rootLayout = (FrameLayout) bindings[0];
        // Clears the layout tag that bind checks, so a second bind of this view throws.
        this.rootLayout.setTag(null);
        this.swipeRefresh = (SwipeRefreshLayout) bindings[1];
        this.recyclerView = (RecyclerView) bindings[2];
        this.progress = (ProgressBar) bindings[3];
        this.loadMoreProgress = (ProgressBar) bindings[4];
        this.emptyText = (TextView) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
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
     * A null adapter is stored too and later passed to the RecyclerView as is.
     */
    public void setAdapter(@Nullable NotificationFragment.NotificationAdapter adapter) {
        this.mAdapter = adapter;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Nullable
    public NotificationFragment.NotificationAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Accepts no variable id, so the adapter can be set only through setAdapter.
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
        // The mask 0x3 covers both bits. For example, construction leaves 0x2 and setAdapter(a)
        // makes it 0x3; the next pass sees a nonzero result and sets a once. A later pass with
        // flags 0 leaves the list alone.
        if ((dirtyFlags & 0x3L) != 0) {
            this.recyclerView.setAdapter(mAdapter);
        }
    }

    @NonNull
    public static FragmentNotificationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentNotificationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentNotificationBinding>inflate(inflater, R.layout.fragment_notification, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentNotificationBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view not tagged by the fragment_notification layout, naming the tag it
        // found.
        if (!"layout/fragment_notification_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentNotificationBinding(bindingComponent, view);
    }
}
