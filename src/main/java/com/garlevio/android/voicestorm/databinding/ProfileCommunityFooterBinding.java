/*
 * Wraps a footer layout made of a LinearLayout root with an image and a text view found by their
 * ids, and exposes both as public fields. It binds no variables: invalidateAll sets only bit 0x1,
 * and executeBindings clears the flags without touching any view. Callers therefore set the
 * content on footerImage and footerText themselves. bind checks the root's layout tag before it
 * constructs an instance.
 */
package com.garlevio.android.voicestorm.databinding;

import android.view.View;

import com.dolby.share.R;

/**
 * The root view is private; only the two child views are public.
 */
public class ProfileCommunityFooterBinding extends android.databinding.ViewDataBinding  {

    @android.support.annotation.Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts includes = null;
    
    @android.support.annotation.Nullable
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new android.util.SparseIntArray();
        // The image goes into slot 1 and the text into slot 2 by their ids, because neither view
        // has a binding of its own.
        viewsWithIds.put(R.id.profile_community_footer_image, 1);
        viewsWithIds.put(R.id.profile_community_footer_text, 2);
    }
    // views
    @android.support.annotation.NonNull
    public final android.widget.ImageView footerImage;
    @android.support.annotation.NonNull
    public final android.widget.TextView footerText;
    @android.support.annotation.NonNull
    private final android.widget.LinearLayout root;

    public ProfileCommunityFooterBinding(@android.support.annotation.NonNull android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
        super(bindingComponent, root, 0);
        // Three slots: 0 is the root, 1 the image and 2 the text.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, includes, viewsWithIds);
        this.footerImage = (android.widget.ImageView) bindings[1];
        this.footerText = (android.widget.TextView) bindings[2];
        this.root = (android.widget.LinearLayout) bindings[0];
        // Clears the marker tag on the root so the view's tag is free again.
        this.root.setTag(null);
        setRootTag(root);
        // bind
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag; the pass it triggers just clears the flags.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, because this layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and resets the flags under the lock; there is nothing to apply.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    public static @android.support.annotation.NonNull ProfileCommunityFooterBinding bind(@android.support.annotation.NonNull View view, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // check tag
        Object tag = view.getTag();
        // Rejects any root whose tag is not the expected layout tag, including a null tag.
        if (!"layout/profile_community_footer_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        // data binding
        return new ProfileCommunityFooterBinding(bindingComponent, view);
    }
}
