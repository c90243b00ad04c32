/*
 * Shows who created a post and when, through a profile picture, a display name and a posted-date
 * line. setDate and setUser store their value, set bit 1 or bit 2 and request a rebind.
 * executeBindings takes and clears the bits under the lock and rewrites only the views tied to a
 * changed value; bit 4 from invalidateAll forces both groups. The layout has several root views,
 * so the binding is built from an array of roots and is created only through inflate.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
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
import com.garlevio.android.voicestorm.customviews.CreatorView;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;

import java.util.Date;
import java.util.HashMap;

public class CreatorViewBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bits: 1 is the date, 2 is the user and 4 is a full refresh. Mask 5 combines the date with
     * the full-refresh bit, and mask 6 combines the user with it.
     */
    private long dirtyFlags = -1;
    @NonNull
    public final TextView postedDate;
    @NonNull
    public final ImageView profilePicture;
    @NonNull
    public final TextView displayName;
    @Nullable
    private Date date;
    @NonNull
    private final LinearLayout rootLayout;
    @Nullable
    private DsApiUserOverview user;

    @NonNull
    public static CreatorViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CreatorViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (CreatorViewBinding) DataBindingUtil.inflate(inflater, R.layout.creator_view, root, attachToRoot, bindingComponent);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 belongs to neither setter and is in both masks, so the next pass rewrites
            // every view.
            this.dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public void setDate(@Nullable Date date) {
        // Only the posted-date view depends on bit 1.
        this.date = date;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setUser(@Nullable DsApiUserOverview user) {
        // The user's name, id and picture images all depend on bit 2, so replacing the user
        // refreshes all three.
        this.user = user;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(74);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and clearing the flags under the lock keeps a bit that a setter sets during
            // this pass for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Date date = this.date;
        boolean profilePictureImagesNotNull = false;
        long userId = 0;
        DsApiUserOverview user = this.user;
        String postedDateText;
        boolean dateNotNull;
        if ((dirtyFlags & 5) != 0) {
            // The posted-date string is built even for a null date, but the date view's visibility
            // follows dateNotNull.
            dateNotNull = date != null;
            CharSequence dateString = CreatorView.formatDate(date);
            // The formatted date is substituted into the post_view_posted_date string resource.
            postedDateText = this.postedDate.getResources().getString(R.string.post_view_posted_date, dateString);
        } else {
            postedDateText = null;
            dateNotNull = false;
        }
        String userDisplayName;
        HashMap<String, DsApiImageInfo> userProfilePictureImages;
        if ((dirtyFlags & 6) != 0) {
            // A null user leaves userId at 0 and both the name and the image map null.
            if (user != null) {
                userProfilePictureImages = user.profilePictureImages;
                userDisplayName = user.displayName;
                userId = user.userId;
            } else {
                userDisplayName = null;
                userProfilePictureImages = null;
            }
            if (userProfilePictureImages != null) {
                profilePictureImagesNotNull = true;
            } else {
                profilePictureImagesNotNull = false;
            }
            if ((dirtyFlags & 6) != 0) {
                if (profilePictureImagesNotNull) {
                    dirtyFlags |= 16;
                } else {
                    dirtyFlags |= 8;
                }
            }
        } else {
            userProfilePictureImages = null;
            userDisplayName = null;
        }
        // The picture is shown when the user has profile images or a user id
        boolean profilePictureVisible = false;
        // Example: a user with no image map and id 42 takes bit 8, so visibility comes from the id
        // and is true. A null user has id 0 and no images, so the picture is hidden.
        if ((dirtyFlags & 8) != 0) {
            profilePictureVisible = userId != 0;
        }
        if ((dirtyFlags & 6) != 0) {
            if (profilePictureImagesNotNull) {
                profilePictureVisible = true;
            }
        } else {
            // Outside mask 6 this value is never applied, because the picture is written only
            // under that same mask.
            profilePictureVisible = false;
        }
        if ((dirtyFlags & 5) != 0) {
            TextViewBindingAdapter.setText(this.postedDate, postedDateText);
            ViewUtils.setVisible(this.postedDate, dateNotNull);
        }
        if ((dirtyFlags & 6) != 0) {
            ViewUtils.setVisible(this.profilePicture, profilePictureVisible);
            // Passes the image map (which may be null), a fallback drawable name, the user id and
            // a circle transform, with no load listener.
            ViewUtils.loadImageForSize(this.profilePicture, userProfilePictureImages, "drawable/ic_user", (ViewUtils.LoadListener) null, userId, ViewUtils.transformFor("circle"));
            TextViewBindingAdapter.setText(this.displayName, userDisplayName);
            ViewUtils.setTextOrHide(this.displayName, userDisplayName);
        }
    }

    public CreatorViewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // The first root becomes the binding's root, while mapBindings searches all of the roots.
        super(bindingComponent, roots[0], 0);
        // No id map is used: slot 0 is the picture, 1 the root layout, 2 the display name and 3
        // the posted date, all found by their tags, which are then cleared.
        Object[] bindings = mapBindings(bindingComponent, roots, 4, sIncludes, sViewsWithIds);
        this.postedDate = (TextView) bindings[3];
        this.postedDate.setTag(null);
        this.profilePicture = (ImageView) bindings[0];
        this.profilePicture.setTag(null);
        this.displayName = (TextView) bindings[2];
        this.displayName.setTag(null);
        this.rootLayout = (LinearLayout) bindings[1];
        this.rootLayout.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
