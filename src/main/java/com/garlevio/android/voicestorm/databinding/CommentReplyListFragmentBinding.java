/*
 * Binds the reply-list layout to five mapped views and to a nested binding for the included
 * comment item at slot 6. The nested binding follows the outer one's life cycle. invalidateAll
 * also invalidates it, hasPendingBindings also asks it, and executeBindings runs it through
 * executeBindingsOn. This layout has no variables of its own, so the outer pass only clears its
 * flags before handing off.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dolby.share.R;

/**
 * The replies to one comment: the comment itself (an included item), a button for earlier
 * replies, the reply list, a spinner and the reply button.
 */
public class CommentReplyListFragmentBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Seven slots cover the root, the five mapped views and the included layout. setIncludes
        // places that layout under slot 0, the root, at slot 6.
        sIncludes = new IncludedLayouts(7);
        sIncludes.setIncludes(0, new String[]{"item_internal_discussion_comment"}, new int[]{6}, new int[]{R.layout.item_internal_discussion_comment});
        // The mapped views take slots 1 to 5, which leaves slot 6 for the include.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.earlier_comments_button, 1);
        sViewsWithIds.put(R.id.earlier_comments_text, 2);
        sViewsWithIds.put(R.id.replies_list, 3);
        sViewsWithIds.put(R.id.loading_spinner, 4);
        sViewsWithIds.put(R.id.reply_button, 5);
    }

    @NonNull
    public final LinearLayout earlierCommentsButton;
    @NonNull
    public final TextView earlierCommentsText;
    @NonNull
    public final RecyclerView repliesList;
    @NonNull
    public final ProgressBar loadingSpinner;
    @NonNull
    public final Button replyButton;
    /**
     * Filled from slot 6, where mapBindings places a binding object rather than a plain view.
     */
    @NonNull
    public final ItemInternalDiscussionCommentBinding parentComment;
    // views
    @NonNull
    private final LinearLayout rootLayout;
    private long mDirtyFlags = -1L;

    public CommentReplyListFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // Because of sIncludes, slot 6 already holds the included layout's binding when the casts
        // below run.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.earlierCommentsButton = (LinearLayout) bindings[1];
        this.earlierCommentsText = (TextView) bindings[2];
        this.repliesList = (RecyclerView) bindings[3];
        this.loadingSpinner = (ProgressBar) bindings[4];
        this.replyButton = (Button) bindings[5];
        this.parentComment = (ItemInternalDiscussionCommentBinding) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The outer flags become 0x2, and the nested binding is invalidated as well, so both
            // redraw on the next pass.
            mDirtyFlags = 0x2L;
        }
        // Without this call a full invalidate would leave the included comment showing stale
        // content.
        parentComment.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The result is true if either the outer flags or the included binding has work. Example:
        // outer flags 0 and child pending gives true.
        if (parentComment.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * No variables exist at this level, so every id is refused.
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
        // Runs the included binding's pending work inside this pass, after the outer flags have
        // been cleared.
        executeBindingsOn(parentComment);
    }

    @NonNull
    public static CommentReplyListFragmentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root from any other layout is refused before its slots are cast.
        if (!"layout/fragment_comment_reply_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CommentReplyListFragmentBinding(bindingComponent, view);
    }
}
