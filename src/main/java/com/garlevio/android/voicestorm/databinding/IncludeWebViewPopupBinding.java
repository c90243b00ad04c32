/*
 * Wraps the inflated web view popup layout and exposes its WebView and close ImageButton as fields
 * for the caller to configure and wire; nothing is bound from data. It is created either by the
 * static inflate methods through DataBindingUtil or by bind on an existing view whose layout tag
 * matches. The constructor maps the root and the two id'd views, clears the root's tag, stores the
 * binding and marks it dirty. executeBindings only resets that flag under the object's lock.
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
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.dolby.share.R;

/**
 * A popup window over the login page: a web view and its close button.
 */
public class IncludeWebViewPopupBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // These are the slot numbers the constructor reads back: 1 for the web view and 2 for the
        // close button. With the root at 0, mapBindings is asked for 3 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.web_view, 1);
        sViewsWithIds.put(R.id.close_button, 2);
    }

    @NonNull
    public final WebView webView;
    @NonNull
    public final ImageButton closeButton;
    // views
    @NonNull
    private final FrameLayout rootLayout;
    /**
     * Starts with all bits set, and invalidateAll narrows it to the single bit 0x1.
     */
    private long mDirtyFlags = -1L;

    public IncludeWebViewPopupBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (FrameLayout) bindings[0];
        // Clears the layout tag, so a later bind of this same view fails its check.
        this.rootLayout.setTag(null);
        this.webView = (WebView) bindings[1];
        this.closeButton = (ImageButton) bindings[2];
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
     * No variable id is accepted, so this always reports false.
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
    public static IncludeWebViewPopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static IncludeWebViewPopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<IncludeWebViewPopupBinding>inflate(inflater, R.layout.include_web_view_popup, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static IncludeWebViewPopupBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Guards the casts to this layout's views; a view from any other layout throws before any
        // cast.
        if (!"layout/include_web_view_popup_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new IncludeWebViewPopupBinding(bindingComponent, view);
    }
}
