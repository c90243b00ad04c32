/*
 * Exposes the root, a search text field and a posts list from the fragment_broadcast_search_posts
 * layout as fields, and binds no values or listeners. The constructor maps the views and marks the
 * binding dirty. executeBindings only clears that flag, so hasPendingBindings turns false after
 * the first pass. Callers work with the views through the public fields after inflate or bind.
 */
package com.garlevio.android.voicestorm.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dolby.share.R;

public class FragmentBroadcastSearchPostsBinding extends android.databinding.ViewDataBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 1 and 2 are found by id: search_posts becomes searchField and
        // select_searched_posts becomes postsList. Only the root, in slot 0, is found by its tag.
        sViewsWithIds.put(R.id.search_posts, 1);
        sViewsWithIds.put(R.id.select_searched_posts, 2);
    }

    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final EditText searchField;
    @NonNull
    public final RecyclerView postsList;
    /**
     * All bits are set until the constructor's invalidateAll narrows the value to 0x1, the only
     * bit this binding uses.
     */
    private long mDirtyFlags = -1L;

    public FragmentBroadcastSearchPostsBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Three slots: the root plus the two views found by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, includedLayouts, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clearing the root's layout tag makes a later bind on the same view fail its tag check.
        this.rootLayout.setTag(null);
        this.searchField = (EditText) bindings[1];
        this.postsList = (RecyclerView) bindings[2];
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
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentBroadcastSearchPostsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent) {
        return inflate(inflater, container, attachToParent, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentBroadcastSearchPostsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (FragmentBroadcastSearchPostsBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_broadcast_search_posts, container, attachToParent, bindingComponent);
    }

    @NonNull
    public static FragmentBroadcastSearchPostsBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A view whose tag differs from this layout's tag string is rejected with a
        // RuntimeException that includes the tag found.
        if (!"layout/fragment_broadcast_search_posts_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentBroadcastSearchPostsBinding(bindingComponent, view);
    }

}
