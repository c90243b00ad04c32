/*
 * Binds the new-comment layout to four views: the container of the comment being replied to, its
 * avatar and text, and the mention editor. It has no variables. The constructor looks up the views
 * through mapBindings, ties the binding to the root and marks it dirty. executeBindings then only
 * clears that flag, so callers fill these views directly through the public fields.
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
import com.linkedin.android.spyglass.ui.RichEditorView;

/**
 * The new-comment screen: the comment replied to (avatar and text) above the mention editor.
 */
public class CommentBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Each id gets a slot from 1 to 4, and slot 0 stays the root; the casts in the constructor
        // depend on this order.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.parent_comment_container, 1);
        sViewsWithIds.put(R.id.parent_comment_avatar, 2);
        sViewsWithIds.put(R.id.parent_comment_text, 3);
        sViewsWithIds.put(R.id.mentions_editor, 4);
    }

    @NonNull
    public final LinearLayout parentCommentContainer;
    @NonNull
    public final ImageView parentCommentAvatar;
    @NonNull
    public final TextView parentCommentText;
    /**
     * A rich text editor type, so the cast in the constructor fails if the layout places a
     * different view under this id.
     */
    @NonNull
    public final RichEditorView mentionsEditor;
    // views
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Every bit is set at first, so hasPendingBindings is true before the constructor has run
     * invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public CommentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Five slots: the root plus the four mapped views.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the marker tag checked by bind(), so the root's tag slot is free for setRootTag.
        this.rootLayout.setTag(null);
        this.parentCommentContainer = (LinearLayout) bindings[1];
        this.parentCommentAvatar = (ImageView) bindings[2];
        this.parentCommentText = (TextView) bindings[3];
        this.mentionsEditor = (RichEditorView) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Resets the flags to the lone bit 0x1 and schedules a pass through requestRebind.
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
     * Returns false for any id, since this layout declares no variables.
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
            // The snapshot is taken and cleared together, so no setter can slip a bit in between.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static CommentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Guards against binding a root that came from another layout, whose views would not match
        // the slots above.
        if (!"layout/fragment_new_comment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CommentBinding(bindingComponent, view);
    }
}
