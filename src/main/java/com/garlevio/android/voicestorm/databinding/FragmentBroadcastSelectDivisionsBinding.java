/*
 * Binds the fragment_broadcast_select_divisions layout to a BroadcastSelectDivisionsFragment.
 * Clicks on titleLabel are forwarded to the fragment's onNextClicked, and on a full rebind
 * selectedDivisions is passed to ViewUtils.setVisible with true. setHandler sets flag 0x1 and
 * invalidateAll sets 0x2. executeBindings reinstalls the click listener when either bit is set but
 * touches selectedDivisions only for 0x2. One DivisionClickListener is created on the first pass
 * with a handler and re-pointed to the current fragment on later passes.
 */
package com.garlevio.android.voicestorm.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.ViewUtils;
import com.garlevio.android.voicestorm.broadcast.BroadcastSelectDivisionsFragment;
import com.garlevio.android.voicestorm.customviews.DivisionsView;

public class FragmentBroadcastSelectDivisionsBinding extends android.databinding.ViewDataBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only slot 3 is found by id, and the view with id selected_divisions is stored in
        // subtitleLabel. Slots 0 to 2 are found by binding tags.
        sViewsWithIds.put(R.id.selected_divisions, 3);
    }

    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final TextView titleLabel;
    @NonNull
    public final DivisionsView selectedDivisions;
    @NonNull
    public final TextView subtitleLabel;
    /**
     * Bit 0x1 means the handler changed and bit 0x2 means a full rebind. The value is all ones
     * until the constructor's invalidateAll leaves only 0x2.
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private BroadcastSelectDivisionsFragment handler;
    private DivisionClickListener divisionClickListener;

    public FragmentBroadcastSelectDivisionsBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, includedLayouts, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Views found by tag have their tags cleared; subtitleLabel, found by id, keeps its tag.
        // Clearing the root's tag also makes a second bind on it fail.
        this.rootLayout.setTag(null);
        this.titleLabel = (TextView) bindings[1];
        this.titleLabel.setTag(null);
        this.selectedDivisions = (DivisionsView) bindings[2];
        this.selectedDivisions.setTag(null);
        this.subtitleLabel = (TextView) bindings[3];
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
            return mDirtyFlags != 0;
        }
    }

    /**
     * Stores the fragment, then sets bit 0x1. The next pass reinstalls the title listener but
     * leaves selectedDivisions alone, and a null fragment removes the listener.
     */
    public void setHandler(@Nullable BroadcastSelectDivisionsFragment Handler) {
        this.handler = Handler;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(30);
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
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DivisionClickListener divisionClickListenerAndroidVoicestormBroadcastSelectDivisionsFragment = null;
        BroadcastSelectDivisionsFragment handler = this.handler;

        // Example: flags 0x1 from setHandler pass this check but not the 0x2 check below, while
        // flags 0x2 from invalidateAll pass both.
        if ((dirtyFlags & 0x3L) != 0) {


            if (handler != null) {
                // read handler::onNextClicked
                if (divisionClickListener == null) {
                    divisionClickListener = new DivisionClickListener();
                }
                divisionClickListenerAndroidVoicestormBroadcastSelectDivisionsFragment = divisionClickListener.setHandler(handler);
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // titleLabel receives null when no handler is set, which removes any earlier listener.
            this.titleLabel.setOnClickListener(divisionClickListenerAndroidVoicestormBroadcastSelectDivisionsFragment);
        }
        // Runs only on full rebinds, such as the first pass after construction.
        if ((dirtyFlags & 0x2L) != 0) {

            ViewUtils.setVisible(this.selectedDivisions, true);
        }
    }

    public static class DivisionClickListener implements android.view.View.OnClickListener {
        private BroadcastSelectDivisionsFragment value;

        /**
         * Returns null for a null fragment so the result can go straight to setOnClickListener;
         * otherwise returns this.
         */
        public DivisionClickListener setHandler(BroadcastSelectDivisionsFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // value is non-null here, because the listener is attached only after setHandler
            // returned it for a non-null fragment.
            value.onNextClicked(arg0);
        }
    }

    @NonNull
    public static FragmentBroadcastSelectDivisionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent) {
        return inflate(inflater, container, attachToParent, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentBroadcastSelectDivisionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (FragmentBroadcastSelectDivisionsBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_broadcast_select_divisions, container, attachToParent, bindingComponent);
    }

    @NonNull
    public static FragmentBroadcastSelectDivisionsBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The constructor clears this tag on the root, so a second bind on the same view throws.
        if (!"layout/fragment_broadcast_select_divisions_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentBroadcastSelectDivisionsBinding(bindingComponent, view);
    }

}
