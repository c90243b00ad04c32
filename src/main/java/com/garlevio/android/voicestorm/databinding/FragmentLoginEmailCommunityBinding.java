/*
 * Binds the email login screen: it routes the email field's editor actions to a handler and picks
 * the message text by whether the app is a custom one. setHandler and setCustomApp store their
 * values and set dirty bits, and the constructor's invalidateAll sets the full-rebind bit.
 * executeBindings turns those bits into a listener on the email field and a string on the message
 * view. The progress layout is only exposed for the caller to drive.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.ViewUtils;
import com.garlevio.android.voicestorm.customlayouts.ProgressLayout;
import com.garlevio.android.voicestorm.login.LoginEmailFragment;

public class FragmentLoginEmailCommunityBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final EditText emailInput;
    @NonNull
    public final ProgressLayout progressLayout;
    @NonNull
    private final ScrollView rootScroll;
    @NonNull
    private final TextView messageText;
    @Nullable
    private LoginEmailFragment mHandler;
    private OnEditorActionListenerImpl mOnEditorActionListener;
    @Nullable
    private boolean mCustomApp;
    /**
     * Bits: 1 handler, 4 custom-app flag, 8 full rebind; 16 and 32 record which message branch
     * ran. The initial -1 keeps the binding pending until invalidateAll.
     */
    private long mDirtyFlags = -1;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the progress layout is found by id; its tag is left untouched, unlike the three
        // tagged views.
        sViewsWithIds.put(R.id.progress_layout, 3);
    }

    public FragmentLoginEmailCommunityBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Slot 0 root scroll view, 1 message text, 2 email field, 3 progress layout.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.emailInput = (EditText) bindings[2];
        this.emailInput.setTag(null);
        this.rootScroll = (ScrollView) bindings[0];
        this.rootScroll.setTag(null);
        this.messageText = (TextView) bindings[1];
        this.messageText.setTag(null);
        this.progressLayout = (ProgressLayout) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public void setHandler(@Nullable LoginEmailFragment handler) {
        this.mHandler = handler;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    /**
     * Stores the flag first so the pass reads it; bit 4 selects the message text branch on the
     * next executeBindings.
     */
    public void setCustomApp(boolean customApp) {
        this.mCustomApp = customApp;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(35);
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
        OnEditorActionListenerImpl androidWidgetTextViewOnEditorActionListener;
        String messageTextJavaLangStringNull;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        LoginEmailFragment handler = this.mHandler;
        boolean customApp = this.mCustomApp;
        // Mask 9 is bit 1 or 8; with a null handler the listener stays null.
        if (!((dirtyFlags & 9) == 0 || handler == null)) {
            // A single listener object is reused and retargeted to the current handler.
            OnEditorActionListenerImpl listenerImpl = this.mOnEditorActionListener;
            if (listenerImpl == null) {
                listenerImpl = new OnEditorActionListenerImpl();
                this.mOnEditorActionListener = listenerImpl;
            }
            androidWidgetTextViewOnEditorActionListener = listenerImpl.setValue(handler);
        } else {
            androidWidgetTextViewOnEditorActionListener = null;
        }
        // Mask 12 is bit 4 or 8.
        if ((dirtyFlags & 12) != 0) {
            boolean customAppJavaLangObjectNull = customApp;
            if ((dirtyFlags & 12) != 0) {
                if (customAppJavaLangObjectNull) {
                    dirtyFlags |= 32;
                } else {
                    dirtyFlags |= 16;
                }
            }
            // Example: customApp true loads login_email_message_custom_app, false loads
            // login_email_message, both through the message view's resources.
            if (customAppJavaLangObjectNull) {
                messageTextJavaLangStringNull = this.messageText.getResources().getString(R.string.login_email_message_custom_app);
            } else {
                messageTextJavaLangStringNull = this.messageText.getResources().getString(R.string.login_email_message);
            }
        } else {
            messageTextJavaLangStringNull = null;
        }
        if ((dirtyFlags & 9) != 0) {
            // Applied only on handler or full-rebind passes, so a custom-app change alone keeps
            // the current listener.
            ViewUtils.setEditorActionListener(this.emailInput, androidWidgetTextViewOnEditorActionListener);
        }
        if ((dirtyFlags & 12) != 0) {
            // Set only when the flag or a full rebind is dirty; otherwise the view keeps its text
            // and the null default is never applied.
            TextViewBindingAdapter.setText(this.messageText, messageTextJavaLangStringNull);
        }
    }

    @NonNull
    public static FragmentLoginEmailCommunityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentLoginEmailCommunityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentLoginEmailCommunityBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_login_email_community, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentLoginEmailCommunityBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if ("layout/fragment_login_email_community_0".equals(view.getTag())) {
            return new FragmentLoginEmailCommunityBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    public static class OnEditorActionListenerImpl implements TextView.OnEditorActionListener {
        private LoginEmailFragment value;

        /**
         * Returns null for a null value so no listener is installed that would dereference null.
         */
        public OnEditorActionListenerImpl setValue(LoginEmailFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // Returns the handler's result, which under the TextView contract tells the framework
            // whether the action was consumed.
            return this.value.onEditorAction(view, actionId, event);
        }
    }
}
