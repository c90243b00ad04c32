/*
 * Gives typed access to a user's own conversation message: a MessageView root holding the message
 * text and date, and unlike the default message layout, no sender image. No data is bound; the
 * first rebind only clears its flag. bind is the only factory, and it accepts only a view tagged
 * with this layout.
 */
package com.garlevio.android.voicestorm.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.customviews.MessageView;

public class UserMessageBinding extends android.databinding.ViewDataBinding {
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final TextView date;
    @NonNull
    public final TextView message;
    @NonNull
    private final MessageView messageView;
    private long dirtyFlags;

    public UserMessageBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1L;
        // Three slots: the root at 0, the message at 1 and the date at 2, using the same
        // message_view_ ids as the default message layout.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.messageView = (MessageView) bindings[0];
        // Only the root's tag is cleared; the message and date views are found by id.
        this.messageView.setTag(null);
        this.date = (TextView) bindings[2];
        this.message = (TextView) bindings[1];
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
        // No variables exist here, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Resetting the flag is the whole rebind, so hasPendingBindings reports false
            // afterward.
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

    }

    @NonNull
    public static UserMessageBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A view tagged for another layout, or not tagged at all, throws here.
        if (!"layout/item_conversation_message_user_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new UserMessageBinding(bindingComponent, view);
        }
    }

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.message_view_message, 1);
        sViewsWithIds.put(R.id.message_view_date, 2);
    }
}
