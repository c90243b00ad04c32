/*
 * Binds the conversation list layout, a frame root holding one list view, with no variables.
 * bind() checks the root's tag, and the constructor looks up the list through mapBindings and
 * marks the binding dirty. executeBindings clears the flag without touching any view, so the list
 * is filled from outside through the public field.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.dolby.share.R;

/**
 * The list of conversations.
 */
public class ConversationListFragmentBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The list is the only mapped id and takes slot 1, after the root at slot 0.
        sViewsWithIds.put(R.id.conversation_list, 1);
    }

    @NonNull
    public final RecyclerView conversationList;
    // views
    @NonNull
    private final FrameLayout rootLayout;
    /**
     * All bits are set until the first executeBindings, so work is pending right after
     * construction.
     */
    private long mDirtyFlags = -1L;

    public ConversationListFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // A count of 2 covers the root and the list.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootLayout = (FrameLayout) bindings[0];
        // Clears the layout marker tag before setRootTag attaches this binding to the root.
        this.rootLayout.setTag(null);
        this.conversationList = (RecyclerView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The single bit 0x1 marks a full rebind, because there are no variable bits to keep.
            mDirtyFlags = 0x1L;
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
     * Every id is refused, because the layout has no variables.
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
            // Taken and zeroed under the lock, so hasPendingBindings is false from here on.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ConversationListFragmentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The tag check stops a root from another layout from being cast to these slots.
        if (!"layout/fragment_conversation_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ConversationListFragmentBinding(bindingComponent, view);
    }
}
