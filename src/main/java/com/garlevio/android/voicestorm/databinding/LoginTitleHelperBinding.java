/*
 * Wraps a login helper layout made of a LinearLayout root and a FrameLayout container found by its
 * id. The two setters only store their values; they set no dirty bit and request no rebind.
 * executeBindings only clears the flags, so binding changes no view, and callers work with
 * helperContainer directly. The inflate overloads go through DataBindingUtil with
 * login_title_helper, and bind checks the root's tag first.
 */
package com.garlevio.android.voicestorm.databinding;

import android.view.View;

import com.dolby.share.R;

/**
 * Exposes only helperContainer to callers; the root stays private.
 */
public class LoginTitleHelperBinding extends android.databinding.ViewDataBinding  {

    @android.support.annotation.Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts includes = null;
    
    @android.support.annotation.Nullable
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new android.util.SparseIntArray();
        // Puts the container into slot 1 by its id, because this view has no binding of its own.
        viewsWithIds.put(R.id.login_helper_container, 1);
    }
    // views
    @android.support.annotation.NonNull
    public final android.widget.FrameLayout helperContainer;
    @android.support.annotation.NonNull
    private final android.widget.LinearLayout root;
    // variables
    @android.support.annotation.Nullable
    private Integer helperIndex;
    @android.support.annotation.Nullable
    private String helperText;

    public LoginTitleHelperBinding(@android.support.annotation.NonNull android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
        super(bindingComponent, root, 0);
        // Two slots: 0 is the root and 1 is the container found by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, includes, viewsWithIds);
        this.helperContainer = (android.widget.FrameLayout) bindings[1];
        this.root = (android.widget.LinearLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        // bind
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is the full-refresh flag; executeBindings tests no bit, so this only
                // causes a pass that clears the flags.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Stores the value without touching mDirtyFlags, and executeBindings does not read it.
     */
    public void setHelperIndex(@android.support.annotation.Nullable Integer HelperIndex) {
        this.helperIndex = HelperIndex;
    }
    /**
     * Stores the value only; no view reads helperText during binding.
     */
    public void setHelperText(@android.support.annotation.Nullable String HelperText) {
        this.helperText = HelperText;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, so generic variable setting is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and resets the flags under the lock, and then does nothing else.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): helperIndex
        flag 1 (0x2L): helperText
        flag 2 (0x4L): null
    flag mapping end*/
    @android.support.annotation.NonNull
    public static LoginTitleHelperBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static LoginTitleHelperBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The cast depends on DataBindingUtil returning this binding type for the
        // login_title_helper layout.
        return (LoginTitleHelperBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.login_title_helper, root, attachToRoot, bindingComponent);
    }
    public static @android.support.annotation.NonNull LoginTitleHelperBinding bind(@android.support.annotation.NonNull View view, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // check tag
        Object tag = view.getTag();
        // Rejects any root whose tag is not the expected layout tag, including a null tag.
        if (!"layout/login_title_helper_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        // data binding
        return new LoginTitleHelperBinding(bindingComponent, view);
    }
}
