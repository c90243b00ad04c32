/*
 * Holds references to the chart image, the chart label and the root layout of the broadcast report
 * chart view. It is obtained by calling bind on a view that already carries the matching layout
 * tag. No data values are bound: executeBindings only clears the pending flag that invalidateAll
 * sets, and callers fill the views through the public fields.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;

public class BroadcastReportChartViewBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long dirtyFlags = -1;
    @NonNull
    public final ImageView chartImage;
    @NonNull
    public final TextView chartLabel;
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public static BroadcastReportChartViewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view with a different tag, or with no tag, throws rather than binding.
        if ("layout/broadcast_report_chart_view_0".equals(view.getTag())) {
            return new BroadcastReportChartViewBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any non-zero value makes hasPendingBindings report true until the next pass clears
            // it.
            this.dirtyFlags = 1;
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

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // The image and the label are found by resource id at slots 1 and 2; slot 0 is the root
        // layout.
        sparseIntArray.put(R.id.broadcast_report_chart_image, 1);
        sparseIntArray.put(R.id.broadcast_report_chart_label, 2);
    }

    public BroadcastReportChartViewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.chartImage = (ImageView) bindings[1];
        this.chartLabel = (TextView) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        // Only the root's tag is cleared; the id-mapped children are left unchanged.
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
