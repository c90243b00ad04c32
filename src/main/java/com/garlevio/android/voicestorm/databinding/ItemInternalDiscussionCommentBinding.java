/*
 * Wraps one inflated discussion comment item, exposing its comment layout, previous-replies text
 * and replies container by id. It holds a CommentViewHolder as its one variable. setViewHolder
 * stores the holder, sets dirty bit 0x1 and requests a rebind, while invalidateAll sets 0x2.
 * executeBindings takes and clears those bits under the object's lock but sets no view, so the
 * stored holder is reached through getViewHolder. Construction goes through bind, which checks the
 * view's layout tag first.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.discussions.CommentViewHolder;

/**
 * One comment of a discussion, held by the view holder bound as viewHolder.
 */
public class ItemInternalDiscussionCommentBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slots 1 to 3 follow the root at slot 0, which is why mapBindings is asked for 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.comment_layout, 1);
        sViewsWithIds.put(R.id.previous_replies_text, 2);
        sViewsWithIds.put(R.id.replies_container, 3);
    }

    @NonNull
    public final LinearLayout commentLayout;
    @NonNull
    public final TextView previousRepliesText;
    @NonNull
    public final FrameLayout repliesContainer;
    // views
    @NonNull
    private final LinearLayout rootLayout;
    // variables
    @Nullable
    private CommentViewHolder mViewHolder;
    /**
     * Bit 0x1 flags a new view holder and 0x2 a full invalidation. The value -1 sets both until
     * invalidateAll runs in the constructor.
     */
    private long mDirtyFlags = -1L;

    public ItemInternalDiscussionCommentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the layout tag that bind tests, so rebinding this view throws.
        this.rootLayout.setTag(null);
        this.commentLayout = (LinearLayout) bindings[1];
        this.previousRepliesText = (TextView) bindings[2];
        this.repliesContainer = (FrameLayout) bindings[3];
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null is accepted and stored as is.
     */
    public void setViewHolder(@Nullable CommentViewHolder viewHolder) {
        this.mViewHolder = viewHolder;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Nullable
    public CommentViewHolder getViewHolder() {
        return mViewHolder;
    }

    /**
     * Accepts no id, so the holder can be set only via setViewHolder.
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
    public static ItemInternalDiscussionCommentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose tag does not name the item_internal_discussion_comment layout.
        if (!"layout/item_internal_discussion_comment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemInternalDiscussionCommentBinding(bindingComponent, view);
    }
}
