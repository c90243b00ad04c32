/*
 * Wraps the inflated broadcast report stats layout and exposes its count text, RecyclerView and
 * loading ProgressBar by id for the caller to fill; no data flows through bindings. Instances come
 * from the static inflate methods via DataBindingUtil or from bind on a view whose layout tag
 * matches. The constructor maps the root and three views, clears the root tag, stores the binding
 * and schedules a pass. Every pass only takes and clears the single dirty bit under the object's
 * lock.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dolby.share.R;

/**
 * A recipients list of a broadcast report: the count line, the list and a loading indicator.
 */
public class ManagerBroadcastReportStatsFragmentBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slot 1 is the count text, 2 the list and 3 the indicator. With the root at 0, that makes
        // four slots in all.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.count_text, 1);
        sViewsWithIds.put(R.id.recycler_view, 2);
        sViewsWithIds.put(R.id.loading_indicator, 3);
    }

    @NonNull
    public final TextView countText;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final ProgressBar loadingIndicator;
    // views
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Starts with all bits set until invalidateAll sets 0x1.
     */
    private long mDirtyFlags = -1L;

    public ManagerBroadcastReportStatsFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the layout tag that bind checks.
        this.rootLayout.setTag(null);
        this.countText = (TextView) bindings[1];
        this.recyclerView = (RecyclerView) bindings[2];
        this.loadingIndicator = (ProgressBar) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until the first pass, and again after each invalidateAll.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * There are no variables to set, so every id is refused.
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
    }

    @NonNull
    public static ManagerBroadcastReportStatsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ManagerBroadcastReportStatsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Passes attachToRoot through to DataBindingUtil. When it is false, the given root only
        // supplies layout parameters and the new view is not added to it.
        return DataBindingUtil.<ManagerBroadcastReportStatsFragmentBinding>inflate(inflater, R.layout.fragment_manager_broadcast_report_stats, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ManagerBroadcastReportStatsFragmentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects views from any other layout, naming the tag found.
        if (!"layout/fragment_manager_broadcast_report_stats_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ManagerBroadcastReportStatsFragmentBinding(bindingComponent, view);
    }
}
