/*
 * Holds references to a post snippet row's image and description views so other code can fill
 * them; no data is bound here. The constructor maps the three views, clears the root's tag and
 * requests a first rebind, and executeBindings only consumes the dirty flag.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;

public class BroadcastSearchPostBinding extends android.databinding.ViewDataBinding {
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final TextView description;
    @NonNull
    public final ImageView image;
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Only bit 1 is used, set by invalidateAll; no setter raises it.
     */
    private long dirtyFlags;

    public BroadcastSearchPostBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1L;
        // The static block places post_snippet_image at index 1 and post_snippet_description at
        // index 2, with the root at 0.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.description = (TextView) bindings[2];
        this.image = (ImageView) bindings[1];
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout has no variables, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Reading and zeroing the flags is all a rebind does, so hasPendingBindings turns false
        // after it.
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

    }

    @NonNull
    public static BroadcastSearchPostBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BroadcastSearchPostBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil with the given parent and attach choice; the result is
        // cast to this class.
        return (BroadcastSearchPostBinding) DataBindingUtil.inflate(inflater, R.layout.item_broadcast_search_post, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static BroadcastSearchPostBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A view whose tag differs from this layout's tag string throws instead of being bound as
        // the wrong layout.
        if (!"layout/item_broadcast_search_post_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new BroadcastSearchPostBinding(bindingComponent, view);
        }
    }

    static {
        // There are no included layouts, and the two id entries are the only views held besides
        // the root.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.post_snippet_image, 1);
        sViewsWithIds.put(R.id.post_snippet_description, 2);
    }
}
