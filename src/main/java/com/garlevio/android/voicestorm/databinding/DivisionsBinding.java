/*
 * Binds the divisions layout, whose root is a swipe-refresh container, to the divisions view, an
 * error text and a save button. It also holds four variables: the fragment, the user, the
 * divisions and an error message. Each setter ORs its bit (0x1, 0x2, 0x4, 0x8) into mDirtyFlags
 * and requests a rebind, and invalidateAll sets 0x10. executeBindings pushes the divisions and the
 * user into the view only when their own bit or 0x10 is set. It re-applies the error text and the
 * save listener on every pass.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.DivisionsFragment;
import com.garlevio.android.voicestorm.ViewUtils;
import com.garlevio.android.voicestorm.customviews.DivisionsView;
import com.garlevio.dsapi.v1.type.DsApiDivisions;
import com.garlevio.dsapi.v1.type.DsApiUser;

/**
 * The user's divisions: the divisions view, an error message and the save button, whose click
 * goes to the fragment.
 */
public class DivisionsBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 1 goes to the divisions view, 2 to the error text and 3 to the button, with slot 0
        // the refresh root.
        sViewsWithIds.put(R.id.divisions_view, 1);
        sViewsWithIds.put(R.id.error_text, 2);
        sViewsWithIds.put(R.id.save_button, 3);
    }

    @NonNull
    public final DivisionsView divisionsView;
    @NonNull
    public final TextView errorText;
    @NonNull
    public final Button saveButton;
    // views
    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;
    // variables
    @Nullable
    private DivisionsFragment mFragment;
    @Nullable
    private DsApiUser mUser;
    @Nullable
    private DsApiDivisions mDivisions;
    @Nullable
    private String mErrorMessage;
    /**
     * All bits set at start, so the first pass counts both masks in executeBindings as dirty.
     */
    private long mDirtyFlags = -1L;

    public DivisionsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.swipeRefreshLayout = (SwipeRefreshLayout) bindings[0];
        this.swipeRefreshLayout.setTag(null);
        this.divisionsView = (DivisionsView) bindings[1];
        this.errorText = (TextView) bindings[2];
        this.saveButton = (Button) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only the full-invalidate bit; the masks 0x14 and 0x12 in executeBindings both
            // include it.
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

    public void setFragment(@Nullable DivisionsFragment fragment) {
        this.mFragment = fragment;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    public void setUser(@Nullable DsApiUser user) {
        this.mUser = user;
        synchronized (this) {
            // Bit 0x2 belongs to the user. Example: setUser alone leaves 0x2, and 0x2 & 0x14 is 0,
            // so the divisions are not pushed again, while 0x2 & 0x12 is 0x2, so the user is.
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    public void setDivisions(@Nullable DsApiDivisions divisions) {
        this.mDivisions = divisions;
        synchronized (this) {
            // Bit 0x4 belongs to the divisions, which 0x14 catches together with a full
            // invalidate.
            mDirtyFlags |= 0x4L;
        }
        super.requestRebind();
    }

    public void setErrorMessage(@Nullable String errorMessage) {
        this.mErrorMessage = errorMessage;
        synchronized (this) {
            // Bit 0x8 belongs to the error message. It is in neither mask, because the error text
            // is applied on every pass anyway.
            mDirtyFlags |= 0x8L;
        }
        super.requestRebind();
    }

    @Nullable
    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * Variables are set only through the typed setters; every id is refused here.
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
        final DivisionsFragment fragment = mFragment;
        // 0x14 is the divisions bit 0x4 plus the full bit 0x10. Example: after invalidateAll the
        // flags are 0x10, so this branch runs.
        if ((dirtyFlags & 0x14L) != 0) {
            this.divisionsView.setDivisions(mDivisions);
        }
        // 0x12 is the user bit 0x2 plus the full bit 0x10, so a divisions-only change skips this
        // call.
        if ((dirtyFlags & 0x12L) != 0) {
            this.divisionsView.setUser(mUser);
        }
        // Not gated by a bit, so the error text is refreshed on every pass from the current
        // mErrorMessage.
        ViewUtils.setTextOrHide(this.errorText, mErrorMessage);
        // A null fragment removes the save listener; otherwise clicks forward the view to
        // saveDivisions on the fragment captured above.
        this.saveButton.setOnClickListener(fragment == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.saveDivisions(v);
            }
        });
    }

    @NonNull
    public static DivisionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DivisionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<DivisionsBinding>inflate(inflater, R.layout.fragment_divisions, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static DivisionsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root whose tag does not match this layout is refused before any cast.
        if (!"layout/fragment_divisions_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DivisionsBinding(bindingComponent, view);
    }
}
