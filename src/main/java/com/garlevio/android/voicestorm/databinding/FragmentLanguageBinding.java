/*
 * Wires the language screen's two buttons to a single click listener that forwards to a handler
 * object, and exposes the spinner for the caller to fill. setHandler stores the handler and sets
 * dirty bit 1, the constructor's invalidateAll sets bit 2, and executeBindings then builds or
 * reuses one listener and installs it on both buttons. A null handler leaves the listener null,
 * which clears the buttons' click listeners on that pass.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSpinner;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.LanguageFragment;
import com.garlevio.android.voicestorm.customviews.AccentColorButton;

public class FragmentLanguageBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final AccentColorButton firstButton;
    @NonNull
    public final AccentColorButton secondButton;
    @NonNull
    public final AppCompatSpinner languageSpinner;
    @NonNull
    private final LinearLayout rootLayout;
    @Nullable
    private LanguageFragment mHandler;
    private OnClickListenerImpl mOnClickListener;
    /**
     * Bit 1: handler changed; bit 2: full rebind. The initial -1 keeps hasPendingBindings true
     * until invalidateAll runs.
     */
    private long mDirtyFlags = -1;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fragment_language_spinner, 3);
    }

    public FragmentLanguageBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Slot 0 is the root, slots 1 and 2 are the tagged buttons, slot 3 is the spinner found by
        // id; slot 1 holds the second button, slot 2 the first.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.firstButton = (AccentColorButton) bindings[2];
        this.firstButton.setTag(null);
        this.secondButton = (AccentColorButton) bindings[1];
        this.secondButton.setTag(null);
        this.languageSpinner = (AppCompatSpinner) bindings[3];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public void setHandler(@Nullable LanguageFragment handler) {
        this.mHandler = handler;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(46);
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
        OnClickListenerImpl androidViewViewOnClickListener = null;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        LanguageFragment handler = this.mHandler;
        // Runs only on a dirty pass with a non-null handler.
        if (!((dirtyFlags & 3) == 0 || handler == null)) {
            // One listener instance is kept for the binding's lifetime and retargeted, so a
            // handler change allocates no new listener.
            OnClickListenerImpl listenerImpl = this.mOnClickListener;
            if (listenerImpl == null) {
                listenerImpl = new OnClickListenerImpl();
                this.mOnClickListener = listenerImpl;
            }
            androidViewViewOnClickListener = listenerImpl.setValue(handler);
        }
        if ((dirtyFlags & 3) != 0) {
            // Both buttons share one listener, so the handler receives the clicked view to tell
            // them apart.
            this.firstButton.setOnClickListener(androidViewViewOnClickListener);
            this.secondButton.setOnClickListener(androidViewViewOnClickListener);
        }
    }

    @NonNull
    public static FragmentLanguageBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if ("layout/fragment_language_0".equals(view.getTag())) {
            return new FragmentLanguageBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    public static class OnClickListenerImpl implements View.OnClickListener {
        private LanguageFragment value;

        /**
         * Returns null for a null value so the caller installs no listener rather than one that
         * would dereference null in onClick.
         */
        public OnClickListenerImpl setValue(LanguageFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            // Forwards the clicked view unchanged to the handler's onClick.
            this.value.onClick(view);
        }
    }
}
