/*
 * Binds the about screen's views and paints its page container with a colour taken from a stored
 * community id. The constructor maps six views from the inflated tree, then invalidateAll marks
 * the binding dirty and requests a rebind; setCommunityId sets its own dirty bit and requests
 * another. executeBindings later reads and clears the bits under the lock, picks either the stored
 * integer or the primary colour resource, and sets it as the page layout's background. The static
 * bind entry checks the root view's tag before building the binding.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;

public class AboutBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final TextView appName;
    @NonNull
    public final ImageView communityLogo;
    @NonNull
    public final TextView communityName;
    @NonNull
    public final TextView pageTitle;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final FrameLayout pageLayout;
    @Nullable
    private Integer communityId;
    /**
     * Starts with every bit set so the binding counts as pending until the constructor's
     * invalidateAll replaces it; bit 1 means the community id changed, bit 2 means a full rebind.
     */
    private long mDirtyFlags = -1;

    static {
        sIncludes = null;
        // Slots 0 and 1 are not listed here; they are the two views whose tags the constructor
        // clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.about_community_logo, 2);
        sViewsWithIds.put(R.id.about_community_name, 3);
        sViewsWithIds.put(R.id.about_page, 4);
        sViewsWithIds.put(R.id.about_app, 5);
    }

    public AboutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Six slots: root layout at 0, page layout at 1, and the four id-mapped views at 2 to 5.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.appName = (TextView) bindings[5];
        this.communityLogo = (ImageView) bindings[2];
        this.communityName = (TextView) bindings[3];
        this.pageTitle = (TextView) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.pageLayout = (FrameLayout) bindings[1];
        this.pageLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning rather than OR-ing drops earlier bits; bit 2 alone is enough because every
            // branch of executeBindings tests mask 3, which includes it.
            this.mDirtyFlags = 2;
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

    /**
     * Stores the value before setting bit 1, so the next executeBindings pass reads the new id;
     * notification id 1 and the rebind request follow outside the lock.
     */
    public void setCommunityId(@Nullable Integer communityId) {
        this.communityId = communityId;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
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
        int pageLayoutBgMaterialId;
        synchronized (this) {
            // Snapshot and reset happen together under the lock, so a setter running during the
            // pass sets fresh bits that trigger another pass instead of being wiped.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // The stored integer is used directly as a colour value for the page background.
        Integer accentColor = this.communityId;
        int accentColorJavaLangObjectNull = 0;
        int accentColorR = 0;
        if ((dirtyFlags & 3) != 0) {
            boolean accentColorIsNull = accentColor == null;
            // Bits 8 and 4 record which branch of the null check applies.
            if ((dirtyFlags & 3) != 0) {
                if (accentColorIsNull) {
                    dirtyFlags |= 8;
                } else {
                    dirtyFlags |= 4;
                }
            }
            accentColorJavaLangObjectNull = accentColorIsNull ? 1 : 0;
        }
        if ((dirtyFlags & 4) != 0) {
            // Reached only for a non-null id, so this unbox never meets null.
            accentColorR = 0 | DynamicUtil.safeUnbox(accentColor);
        }
        if ((dirtyFlags & 3) != 0) {
            // Example: an id of 0xFF336699 becomes that opaque colour; a null id falls back to the
            // primary colour resource read from the page layout's context.
            if (accentColorJavaLangObjectNull != 0) {
                pageLayoutBgMaterialId = getColorFromResource(this.pageLayout, R.color.primary);
            } else {
                pageLayoutBgMaterialId = accentColorR;
            }
        } else {
            pageLayoutBgMaterialId = 0;
        }
        if ((dirtyFlags & 3) != 0) {
            // The chosen colour is wrapped in a drawable before being set as the background.
            ViewBindingAdapter.setBackground(this.pageLayout, Converters.convertColorToDrawable(pageLayoutBgMaterialId));
        }
    }

    @NonNull
    public static AboutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AboutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root whose tag equals this layout key is accepted; any other tag, including null,
        // throws a RuntimeException quoting it.
        if ("layout/about_0".equals(view.getTag())) {
            return new AboutBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
