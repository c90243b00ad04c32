/*
 * Binds the broadcast compose layout to a BroadcastComposeFragment. The constructor pulls fifteen
 * views out of the inflated tree, and executeBindings attaches click and check listeners from the
 * fragment to eight of them. setHandler and invalidateAll only set bits in mDirtyFlags and request
 * a rebind. executeBindings later reads and clears those bits under the same lock, then reinstalls
 * every listener. Seven small listener classes each hold the fragment and forward one kind of
 * event to one fragment method; each is created once and re-pointed to the current fragment on
 * later passes.
 */
package com.garlevio.android.voicestorm.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.broadcast.BroadcastComposeFragment;

public class FragmentBroadcastComposeBinding extends android.databinding.ViewDataBinding {

    /**
     * There are no included layouts, so mapBindings has no nested bindings to create.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Maps view ids to slots in the bindings array for views found by id rather than by a binding
     * tag. Here that is slots 9 to 14; slots 0 to 8 are found by tag.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.priority, 9);
        sViewsWithIds.put(R.id.scrollable_content, 10);
        // The view with id headline lands in slot 11, which the constructor stores in
        // messageField. Id message goes to slot 12, which is stored in headlineField.
        sViewsWithIds.put(R.id.headline, 11);
        sViewsWithIds.put(R.id.message, 12);
        // Slot 13 (attachment_container) becomes attachmentLayout, and slot 14
        // (attach_item_container) becomes attachmentContainer.
        sViewsWithIds.put(R.id.attachment_container, 13);
        sViewsWithIds.put(R.id.attach_item_container, 14);
    }

    @NonNull
    public final ImageView recipientsIcon;
    @NonNull
    public final LinearLayout attachmentContainer;
    @NonNull
    public final ImageView sendIcon;
    @NonNull
    public final RelativeLayout attachmentLayout;
    @NonNull
    public final ImageButton cancelButton;
    @NonNull
    public final EditText messageField;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final EditText headlineField;
    @NonNull
    public final TextView priorityLabel;
    @NonNull
    public final TextView attachmentLabel;
    @NonNull
    public final SwitchCompat requireAckSwitch;
    @NonNull
    public final LinearLayout scrollableContent;
    @NonNull
    public final ImageButton attachButton;
    @NonNull
    public final ImageButton draftButton;
    @NonNull
    public final ImageButton sendButton;
    /**
     * Pending-rebind bits: 0x1 means the handler changed and 0x2 means everything must be rebound.
     * The field starts with all bits set, and the constructor's invalidateAll narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private BroadcastComposeFragment handler;
    /**
     * Listener instances are created on the first pass that has a handler and reused on later
     * passes, where their setHandler re-points them to the current fragment.
     */
    private DraftClickListener draftClickListener;
    private ComposeClickListener composeClickListener;
    private RequireAckCheckListener requireAckListener;
    private CancelClickListener cancelClickListener;
    private SendClickListener sendClickListener;
    private RecipientsClickListener recipientsClickListener;
    private AttachClickListener attachClickListener;

    public FragmentBroadcastComposeBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 is the count of observable local fields, which matches onFieldChange never
        // reporting a change.
        super(bindingComponent, root, 0);
        // Builds a 15-slot array of views from the inflated tree. Each slot is cast below, so the
        // layout must supply a view of the matching type in every slot or construction throws
        // ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, includedLayouts, sViewsWithIds);
        this.recipientsIcon = (ImageView) bindings[7];
        // Clears the binding tag that was used to find this view. Views found by id, such as
        // attachmentContainer, keep their tags.
        this.recipientsIcon.setTag(null);
        this.attachmentContainer = (LinearLayout) bindings[14];
        this.sendIcon = (ImageView) bindings[8];
        this.sendIcon.setTag(null);
        this.attachmentLayout = (RelativeLayout) bindings[13];
        this.cancelButton = (ImageButton) bindings[5];
        this.cancelButton.setTag(null);
        this.messageField = (EditText) bindings[11];
        this.rootLayout = (LinearLayout) bindings[0];
        // rootLayout is the root itself (slot 0), so clearing its tag here makes a later bind on
        // the same view fail its tag check.
        this.rootLayout.setTag(null);
        this.headlineField = (EditText) bindings[12];
        this.priorityLabel = (TextView) bindings[9];
        this.attachmentLabel = (TextView) bindings[1];
        this.attachmentLabel.setTag(null);
        this.requireAckSwitch = (SwitchCompat) bindings[6];
        this.requireAckSwitch.setTag(null);
        this.scrollableContent = (LinearLayout) bindings[10];
        this.attachButton = (ImageButton) bindings[3];
        this.attachButton.setTag(null);
        this.draftButton = (ImageButton) bindings[4];
        this.draftButton.setTag(null);
        this.sendButton = (ImageButton) bindings[2];
        this.sendButton.setTag(null);
        // Stores this binding on the root view so DataBindingUtil can look it up from that view.
        setRootTag(root);
        // Marks everything dirty so the first executeBindings pass runs and sets every listener,
        // even before any handler is set.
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
            return mDirtyFlags != 0;
        }
    }

    /**
     * Stores the fragment before setting bit 0x1, so the next pass sees the new value. Passing
     * null makes the next pass detach every listener.
     */
    public void setHandler(@Nullable BroadcastComposeFragment Handler) {
        this.handler = Handler;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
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
        // These locals stay null when no handler is set. The views below then receive null
        // listeners, which removes any earlier ones.
        ComposeClickListener composeClickListenerAndroidVoicestormBroadcastComposeFragment = null;
        DraftClickListener draftClickListenerAndroidVoicestormBroadcastComposeFragment = null;
        SendClickListener sendClickListenerAndroidVoicestormBroadcastComposeFragment = null;
        RecipientsClickListener recipientsClickListenerAndroidVoicestormBroadcastComposeFragment = null;
        RequireAckCheckListener requireAckCheckListenerAndroidVoicestormBroadcastComposeFragment = null;
        CancelClickListener cancelClickListenerAndroidVoicestormBroadcastComposeFragment = null;
        AttachClickListener attachClickListenerAndroidVoicestormBroadcastComposeFragment = null;
        // The field is read once so the whole pass works with one handler.
        BroadcastComposeFragment handler = this.handler;

        // Example: after construction the flags are 0x2 and the handler is null. The check passes,
        // the inner block is skipped, and every listener stays null.
        if ((dirtyFlags & 0x3L) != 0) {


            if (handler != null) {
                // read handler::showSenderDialog
                if (draftClickListener == null) {
                    draftClickListener = new DraftClickListener();
                }
                // Inside this block handler is non-null, so each setHandler call returns the
                // listener itself.
                draftClickListenerAndroidVoicestormBroadcastComposeFragment = draftClickListener.setHandler(handler);
                // read handler::onAttachClick
                if (composeClickListener == null) {
                    composeClickListener = new ComposeClickListener();
                }
                composeClickListenerAndroidVoicestormBroadcastComposeFragment = composeClickListener.setHandler(handler);
                // read handler::onCheckChangedRequireAck
                if (requireAckListener == null) {
                    requireAckListener = new RequireAckCheckListener();
                }
                requireAckCheckListenerAndroidVoicestormBroadcastComposeFragment = requireAckListener.setHandler(handler);
                // read handler::clearAttachments
                if (cancelClickListener == null) {
                    cancelClickListener = new CancelClickListener();
                }
                cancelClickListenerAndroidVoicestormBroadcastComposeFragment = cancelClickListener.setHandler(handler);
                // read handler::onClickNoop
                if (sendClickListener == null) {
                    sendClickListener = new SendClickListener();
                }
                sendClickListenerAndroidVoicestormBroadcastComposeFragment = sendClickListener.setHandler(handler);
                // read handler::onClickRecipients
                if (recipientsClickListener == null) {
                    recipientsClickListener = new RecipientsClickListener();
                }
                recipientsClickListenerAndroidVoicestormBroadcastComposeFragment = recipientsClickListener.setHandler(handler);
                // read handler::showPriorityDialog
                if (attachClickListener == null) {
                    attachClickListener = new AttachClickListener();
                }
                attachClickListenerAndroidVoicestormBroadcastComposeFragment = attachClickListener.setHandler(handler);
            }
        }
        // Uses the same mask as the block above, so views are reassigned whenever their listeners
        // were recomputed.
        if ((dirtyFlags & 0x3L) != 0) {

            // recipientsIcon and sendIcon share one listener instance, so clicks on either reach
            // onAttachClick.
            this.recipientsIcon.setOnClickListener(composeClickListenerAndroidVoicestormBroadcastComposeFragment);
            this.sendIcon.setOnClickListener(composeClickListenerAndroidVoicestormBroadcastComposeFragment);
            this.cancelButton.setOnClickListener(cancelClickListenerAndroidVoicestormBroadcastComposeFragment);
            // attachmentLabel clicks reach onClickRecipients.
            this.attachmentLabel.setOnClickListener(recipientsClickListenerAndroidVoicestormBroadcastComposeFragment);
            // The switch gets its check listener through the library adapter. The null
            // InverseBindingListener means the checked state is not written back anywhere.
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.requireAckSwitch, requireAckCheckListenerAndroidVoicestormBroadcastComposeFragment, (android.databinding.InverseBindingListener) null);
            // attachButton clicks go to showPriorityDialog, draftButton clicks to
            // showSenderDialog, and sendButton clicks to onClickNoop, following the listener
            // classes below.
            this.attachButton.setOnClickListener(attachClickListenerAndroidVoicestormBroadcastComposeFragment);
            this.draftButton.setOnClickListener(draftClickListenerAndroidVoicestormBroadcastComposeFragment);
            this.sendButton.setOnClickListener(sendClickListenerAndroidVoicestormBroadcastComposeFragment);
        }
    }

    /**
     * Forwards clicks, with the clicked view, to the fragment's showSenderDialog. It is attached
     * to draftButton.
     */
    public static class DraftClickListener implements android.view.View.OnClickListener {
        private BroadcastComposeFragment value;

        /**
         * Returns null for a null fragment so the caller can pass the result straight to a
         * listener setter and clear the listener; otherwise returns this. The other listener
         * classes keep the same rule.
         */
        public DraftClickListener setHandler(BroadcastComposeFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // value is non-null whenever this listener is reached through the binding, because the
            // listener is installed only after setHandler returned it for a non-null fragment.
            value.showSenderDialog(arg0);
        }
    }

    /**
     * Forwards clicks to onAttachClick; one instance serves both recipientsIcon and sendIcon.
     */
    public static class ComposeClickListener implements android.view.View.OnClickListener {
        private BroadcastComposeFragment value;

        public ComposeClickListener setHandler(BroadcastComposeFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            value.onAttachClick(arg0);
        }
    }

    /**
     * Forwards the switch's checked-state changes, including the new boolean, to
     * onCheckChangedRequireAck.
     */
    public static class RequireAckCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
        private BroadcastComposeFragment value;

        public RequireAckCheckListener setHandler(BroadcastComposeFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onCheckedChanged(android.widget.CompoundButton arg0, boolean arg1) {
            value.onCheckChangedRequireAck(arg0, arg1);
        }
    }

    /**
     * Forwards clicks to clearAttachments; it is attached to cancelButton.
     */
    public static class CancelClickListener implements android.view.View.OnClickListener {
        private BroadcastComposeFragment value;

        public CancelClickListener setHandler(BroadcastComposeFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            value.clearAttachments(arg0);
        }
    }

    /**
     * Forwards clicks to onClickNoop; it is attached to sendButton.
     */
    public static class SendClickListener implements android.view.View.OnClickListener {
        private BroadcastComposeFragment value;

        public SendClickListener setHandler(BroadcastComposeFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            value.onClickNoop(arg0);
        }
    }

    /**
     * Forwards clicks to onClickRecipients; it is attached to attachmentLabel.
     */
    public static class RecipientsClickListener implements android.view.View.OnClickListener {
        private BroadcastComposeFragment value;

        public RecipientsClickListener setHandler(BroadcastComposeFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            value.onClickRecipients(arg0);
        }
    }

    /**
     * Forwards clicks to showPriorityDialog; it is attached to attachButton.
     */
    public static class AttachClickListener implements android.view.View.OnClickListener {
        private BroadcastComposeFragment value;

        public AttachClickListener setHandler(BroadcastComposeFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            value.showPriorityDialog(arg0);
        }
    }

    @NonNull
    public static FragmentBroadcastComposeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent) {
        // Delegates using DataBindingUtil's default component.
        return inflate(inflater, container, attachToParent, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentBroadcastComposeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates fragment_broadcast_compose and builds this binding for it.
        return (FragmentBroadcastComposeBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_broadcast_compose, container, attachToParent, bindingComponent);
    }

    @NonNull
    public static FragmentBroadcastComposeBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view whose plain tag is not this layout's tag string. Because the
        // constructor clears that tag on the root, binding the same view twice throws.
        if (!"layout/fragment_broadcast_compose_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentBroadcastComposeBinding(bindingComponent, view);
    }

}
