/*
 * Connects the recipient row layout to a DsApiUserOverview. setUser stores the user and raises a
 * dirty bit, and the next rebind loads that user's profile picture into userImage with a circle
 * transform. The constructor finds the row's views through mapBindings, then invalidateAll forces
 * a first bind. A long of dirty bits, read and written under the object's lock, is shared between
 * the setter and executeBindings, which takes a snapshot and clears it before touching any view.
 * recipientName is not set here; it is only exposed as a public field.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingUtil;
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
import com.garlevio.dsapi.v1.type.DsApiUserOverview;

import java.util.HashMap;

public class BroadcastReportRecipientsBinding extends android.databinding.ViewDataBinding {
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final ImageView userImage;
    @Nullable
    private DsApiUserOverview user;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final TextView recipientName;
    /**
     * Bit 1 means the user changed and bit 2 means a full rebind; the constructor's -1 marks
     * everything until invalidateAll narrows it to 2.
     */
    private long dirtyFlags;

    public BroadcastReportRecipientsBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1L;
        // Builds an array of 3 views: the root at index 0, bound views at their binding index, and
        // the views named in sViewsWithIds at the index given there, so recipient_name lands at 2.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Tags are cleared only on the views that take bound values (root and image);
        // recipientName, found by id, keeps its tag.
        this.rootLayout.setTag(null);
        this.userImage = (ImageView) bindings[1];
        this.userImage.setTag(null);
        this.recipientName = (TextView) bindings[2];
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    /**
     * A null user is accepted, and the views change on the next rebind rather than at once.
     */
    public void setUser(@Nullable DsApiUserOverview user) {
        this.user = user;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(74);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is refused, so the user can only be supplied through setUser.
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
            // Snapshot and reset happen together under the lock, so a setUser arriving mid-bind
            // raises bit 1 again and gets its own pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        DsApiUserOverview user = this.user;
        long userUserId = 0L;
        HashMap<String, DsApiImageInfo> userProfilePictureImages = null;
        // Mask 3 covers both the user bit and the full-rebind bit. Right after construction the
        // flags are 2, and 2 & 3 = 2, so the image loads even with no user set, using id 0 and a
        // null image map.
        if ((dirtyFlags & 3L) != 0L) {
            if (user != null) {
                userUserId = user.userId;
            }

            if (user != null) {
                userProfilePictureImages = user.profilePictureImages;
            }
        }

        if ((dirtyFlags & 3L) != 0L) {
            // The user id, the picture map, the "drawable/ic_user" string and a circle transform
            // are passed to ViewUtils, with no load listener.
            ViewUtils.loadImageForSize(this.userImage, userProfilePictureImages, "drawable/ic_user", (ViewUtils.LoadListener) null, userUserId, ViewUtils.transformFor("circle"));
        }

    }

    @NonNull
    public static BroadcastReportRecipientsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BroadcastReportRecipientsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and returns its binding, which is cast to this
        // class.
        return (BroadcastReportRecipientsBinding) DataBindingUtil.inflate(inflater, R.layout.item_broadcast_report_recipients, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static BroadcastReportRecipientsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BroadcastReportRecipientsBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through bind so the tag check
        // still applies.
        return bind(inflater.inflate(R.layout.item_broadcast_report_recipients, (ViewGroup) null, false), bindingComponent);
    }

    @NonNull
    public static BroadcastReportRecipientsBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only a root whose tag is exactly this layout's tag string is accepted; any other view,
        // including one with a null tag, throws.
        if (!"layout/item_broadcast_report_recipients_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new BroadcastReportRecipientsBinding(bindingComponent, view);
        }
    }

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recipient_name, 2);
    }
}
