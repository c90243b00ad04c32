/*
 * Binds a user row. The constructor maps the avatar, name and email views, and four setters (user
 * id, name, email, image map) store their value, OR one flag bit into mDirtyFlags and request a
 * rebind. executeBindings then clears the flags and pushes every stored value into the views in
 * one pass: the name goes straight to its TextView, and the email and avatar go through ViewUtils.
 * inflate and bind both reach the constructor, which schedules the first full rebind.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.ViewUtils;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;

import java.util.Map;

/**
 * A user row: avatar, name and email.
 */
public class UserItemBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // The ids map to slots 1 to 3 of the bindings array; slot 0 is the root, so the
        // constructor asks for 4 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.avatar, 1);
        sViewsWithIds.put(R.id.name_text, 2);
        sViewsWithIds.put(R.id.email_text, 3);
    }

    @NonNull
    public final ImageView avatar;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final TextView emailText;
    // views
    @NonNull
    private final LinearLayout rootLayout;
    // variables
    private long mUserId;
    @Nullable
    private String mName;
    @Nullable
    private String mEmail;
    @Nullable
    private Map<String, DsApiImageInfo> mImages;
    /**
     * The bits are 0x1 user id, 0x2 name, 0x4 email, 0x8 images and 0x10 full rebind; the word
     * starts as all ones and the constructor replaces it with 0x10.
     */
    private long mDirtyFlags = -1L;

    public UserItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.avatar = (ImageView) bindings[1];
        this.nameText = (TextView) bindings[2];
        this.emailText = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x10 replaces any single setter bits, all of which a full rebind covers.
            mDirtyFlags = 0x10L;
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

    public void setUserId(long userId) {
        // Each setter stores its value before flagging, so the rebind it requests reads the new
        // value.
        this.mUserId = userId;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    public void setName(@Nullable String name) {
        this.mName = name;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    public void setEmail(@Nullable String email) {
        this.mEmail = email;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        super.requestRebind();
    }

    public void setImages(@Nullable Map<String, DsApiImageInfo> images) {
        this.mImages = images;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        super.requestRebind();
    }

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
        // No flag test guards these updates: every rebind, even one caused only by setUserId
        // (flags 0x1), resets the name text, passes the email again and reloads the avatar.
        this.nameText.setText(mName);
        ViewUtils.setTextOrHide(this.emailText, mEmail);
        // The avatar load receives the image map, a drawable resource name, a null listener, the
        // user id and the "circle" transform from ViewUtils; what it picks from the map is decided
        // inside ViewUtils.
        ViewUtils.loadImageForSize(this.avatar, mImages, "drawable/ic_user", (ViewUtils.LoadListener) null, mUserId, ViewUtils.transformFor("circle"));
    }

    @NonNull
    public static UserItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static UserItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<UserItemBinding>inflate(inflater, R.layout.item_user, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static UserItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A mismatched or missing tag throws before construction.
        if (!"layout/item_user_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new UserItemBinding(bindingComponent, view);
    }
}
