/*
 * Binds one conversation's layout to its message list, input field and send button, and holds a
 * single variable, the handler. setHandler stores the handler, sets dirty bit 0x1 and requests a
 * rebind. invalidateAll sets 0x2 instead. On each pass executeBindings installs a new click
 * listener on the send button that forwards the clicked view to the handler's onSendClick. With a
 * null handler the button's listener is removed.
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
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.messaging.ConversationMessageFragment;

/**
 * One conversation: its messages, the reply field and the send button, whose click goes to
 * the handler.
 */
public class ConversationMessageDetailFragmentBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 3 follow this order, with slot 0 the root; this gives the count of 4 used
        // below.
        sViewsWithIds.put(R.id.message_list, 1);
        sViewsWithIds.put(R.id.message_input, 2);
        sViewsWithIds.put(R.id.send_button, 3);
    }

    @NonNull
    public final RecyclerView messageList;
    @NonNull
    public final EditText messageInput;
    @NonNull
    public final Button sendButton;
    // views
    @NonNull
    private final LinearLayout rootLayout;
    // variables
    @Nullable
    private ConversationMessageFragment mHandler;
    /**
     * Begins with every bit set, so a binding is pending from the moment of construction.
     */
    private long mDirtyFlags = -1L;

    public ConversationMessageDetailFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Four slots: the root, the list, the input field and the button.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.messageList = (RecyclerView) bindings[1];
        this.messageInput = (EditText) bindings[2];
        this.sendButton = (Button) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 sits above the handler's bit 0x1, so a full invalidate and a handler change
            // stay distinct.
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

    public void setHandler(@Nullable ConversationMessageFragment handler) {
        this.mHandler = handler;
        // The handler is stored before the lock, and only the dirty bit is updated inside it.
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    /**
     * The only variable is set through setHandler, and every id passed here gets false.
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
        // Captured in a final local so that clicks reach the handler present at this pass, not one
        // set afterwards.
        final ConversationMessageFragment handler = mHandler;
        // Runs on every pass whatever the dirty bits are, replacing the previous listener each
        // time.
        this.sendButton.setOnClickListener(handler == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onSendClick(v);
            }
        });
    }

    @NonNull
    public static ConversationMessageDetailFragmentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root inflated from the matching layout passes; any other view throws.
        if (!"layout/fragment_conversation_message_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ConversationMessageDetailFragmentBinding(bindingComponent, view);
    }
}
