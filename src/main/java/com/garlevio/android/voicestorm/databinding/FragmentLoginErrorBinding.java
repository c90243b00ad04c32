/*
 * Binds a login error screen's views to nullable values: a community config whose community name
 * fills the top text, a message, a button label, and a retry handler wired to the button. It also
 * stores a tint color. Each typed setter stores its value, ORs its bit into dirtyFlags and asks
 * for a rebind. executeBindings later snapshots and clears those bits and updates only the views
 * whose mask overlaps them. The static inflate and bind methods create the binding, and the nested
 * listener forwards button clicks to the handler's retry method.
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
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.login.LoginErrorFragment;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;

public class FragmentLoginErrorBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @Nullable
    private String message;
    @Nullable
    private LoginErrorFragment loginHandler;
    @Nullable
    private String buttonLabel;
    @Nullable
    private Integer tintColor;
    @Nullable
    private DsApiConfig community;

    /**
     * Created on the first pass that has a non-null handler and reused after that, so later
     * handler changes only swap the handler inside it.
     */
    private LoginErrorClickListener clickListener;

    /**
     * One bit per bound setter (0x1 community, 0x2 message, 0x8 handler, 0x10 label) plus 0x20 for
     * a full rebind. Starts with every bit set until the constructor's invalidateAll narrows it to
     * 0x20.
     */
    private long dirtyFlags = -1L;
    @NonNull
    private final ScrollView scrollView;
    @NonNull
    private final TextView communityNameView;
    @NonNull
    private final TextView messageView;
    @NonNull
    private final Button actionButton;

    public FragmentLoginErrorBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Walks the inflated tree for four tagged views, with slot 0 being the root. With no
        // include or id tables, every view is found by its tag.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.scrollView = (ScrollView) bindings[0];
        // Clears the tag once the view is captured, so the lookup tag doesn't stay on the view.
        this.scrollView.setTag(null);
        this.communityNameView = (TextView) bindings[1];
        this.communityNameView.setTag(null);
        this.messageView = (TextView) bindings[2];
        this.messageView.setTag(null);
        this.actionButton = (Button) bindings[3];
        this.actionButton.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings pass fills every view, even before
        // any setter has run.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x20 overlaps every mask in executeBindings, so this one
            // bit is enough to redo all views.
            dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    public void setCommunity(@Nullable DsApiConfig Community) {
        this.community = Community;
        synchronized (this) {
            // Bit 0x1 only meets the 0x21 mask, so a community change recomputes just the
            // community name text.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(63);
        super.requestRebind();
    }

    public void setMessage(@Nullable String Message) {
        this.message = Message;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    /**
     * Only stores the value; it sets no dirty bit and requests no rebind.
     */
    public void setTintColor(@Nullable Integer TintColor) {
        this.tintColor = TintColor;
    }

    public void setLoginHandler(@Nullable LoginErrorFragment LoginHandler) {
        this.loginHandler = LoginHandler;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    public void setButtonLabel(@Nullable String ButtonLabel) {
        this.buttonLabel = ButtonLabel;
        synchronized (this) {
            dirtyFlags |= 0x10L;
        }
        // Bit 0x10 meets only the 0x30 mask, so just the button text is reset.
        notifyPropertyChanged(71);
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
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Snapshot and reset under the lock, so a setter running during this pass sets fresh
            // bits for the next pass instead of having them wiped.
            this.dirtyFlags = 0;
        }
        DsApiConfig community = this.community;
        String message = this.message;
        LoginErrorFragment loginHandler = this.loginHandler;
        String buttonLabel = this.buttonLabel;
        android.view.View.OnClickListener actionButtonAndroidViewViewOnClickListener = null;
        String communityCommunityInfoCommunityName = null;
        DsApiCommunityInfo communityInfo = null;

        // Example: after setCommunity alone the flags are 0x1, so 0x1 & 0x21 is non-zero and the
        // name is read, while the 0x22, 0x28 and 0x30 blocks are skipped. A null community or null
        // community info leaves the name null, and that null is set as the text.
        if ((dirtyFlags & 0x21L) != 0) {

            if (community != null) {
                // read community.communityInfo
                communityInfo = community.getCommunityInfo();
            }

            if (communityInfo != null) {
                // read community.communityInfo.communityName
                communityCommunityInfoCommunityName = communityInfo.communityName;
            }
        }
        if ((dirtyFlags & 0x28L) != 0) {

            // With a null handler the listener local stays null, and the 0x28 block below then
            // clears the button's click listener.
            if (loginHandler != null) {
                // read loginHandler::onRetryClick
                if (clickListener == null) {
                    clickListener = new LoginErrorClickListener();
                }
                // For a non-null handler setHandler returns this, so the field keeps the same
                // instance.
                clickListener = clickListener.setHandler(loginHandler);
                actionButtonAndroidViewViewOnClickListener = (android.view.View.OnClickListener) clickListener;
            }
        }
        if ((dirtyFlags & 0x21L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(communityNameView, communityCommunityInfoCommunityName);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(messageView, message);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            this.actionButton.setOnClickListener(actionButtonAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(actionButton, buttonLabel);
        }
    }

    @NonNull
    public static FragmentLoginErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentLoginErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentLoginErrorBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_login_error, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentLoginErrorBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry the layout tag this binding belongs to; any other view is rejected
        // with a RuntimeException.
        if (!"layout/fragment_login_error_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentLoginErrorBinding(bindingComponent, view);
    }

    public static class LoginErrorClickListener implements android.view.View.OnClickListener {
        private LoginErrorFragment handler;

        /**
         * Returns null when given null, so a caller can treat a missing handler as no listener.
         */
        public LoginErrorClickListener setHandler(LoginErrorFragment handler) {
            this.handler = handler;
            return (handler == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            this.handler.onRetryClick(view);
        }
    }
}
