/*
 * Binds the splash layout, which has no variables. The constructor maps the root from its binding
 * tag and the logo and name views by id, exposing the last two. The only dirty bit is the
 * full-rebind bit, and the rebind pass just clears it. bind wraps an inflated view after checking
 * its layout tag.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dolby.share.R;

public class SplashBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.splash_logo, 1);
        sViewsWithIds.put(R.id.splash_name, 2);
    }

    @NonNull
    public final ImageView splashLogo;
    @NonNull
    public final TextView splashName;
    // views
    @NonNull
    private final ConstraintLayout splashRoot;
    private long mDirtyFlags = -1L;

    public SplashBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Three slots; only the root, slot 0, comes from a binding tag, so it is the only view
        // whose tag is cleared.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.splashRoot = (ConstraintLayout) bindings[0];
        this.splashRoot.setTag(null);
        this.splashLogo = (ImageView) bindings[1];
        this.splashName = (TextView) bindings[2];
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The single bit only marks a pass as pending; executeBindings has nothing to apply.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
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
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Nothing is bound, so a pass only resets the bits, and hasPendingBindings returns
            // false afterwards.
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static SplashBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // check if the tag is correct
        if (!"layout/splash_0".equals(view.getTag())) {
            // A view whose tag isn't the splash layout's marker string is rejected with the tag in
            // the message.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SplashBinding(bindingComponent, view);
    }
}
