/*
 * Binds a profile header, made of a round profile image and a display name, to two variables: the
 * session holding the user and the profile fragment. setUser sets bit 0x1, setProfile sets bit 0x2
 * and invalidateAll sets 0x4. On a pass, any of these bits reloads the image through
 * ViewUtils.loadImage with the user's image url and id and a circle transform. The call also
 * passes a loading listener that forwards to the fragment. The display name is rewritten only for
 * a user change or a full rebind, and one listener object is kept in mProfileListener and reused
 * across passes.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.ViewUtils;
import com.garlevio.android.voicestorm.profile.ProfileViewFragment;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiUser;

public class ProfileHeaderBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    /**
     * No views are looked up by id; all three come from binding tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    public final ImageView profileImage;
    @NonNull
    public final TextView displayName;
    /**
     * Created on the first pass that has a non-null profile, then kept and pointed at the current
     * fragment on each pass.
     */
    private ProfileImageListener mProfileListener;
    @Nullable
    private ProfileViewFragment mProfile;
    @Nullable
    private DsApiSession mUser;
    /**
     * All bits set until the constructor's invalidateAll replaces the value with 0x4.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public ProfileHeaderBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Three slots, all found by binding tag; each tag is cleared below.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.profileImage = (ImageView) bindings[1];
        this.profileImage.setTag(null);
        this.displayName = (TextView) bindings[2];
        this.displayName.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is inside both the 0x7 and the 0x5 mask, so a full pass reloads the image and
            // rewrites the name.
            mDirtyFlags = 0x4L;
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
     * Bit 0x1 is in both masks, so a new session reloads the image and rewrites the name.
     */
    public void setUser(@Nullable DsApiSession User) {
        this.mUser = User;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    /**
     * Bit 0x2 is only in the 0x7 mask: a new fragment reloads the image with a listener aimed at
     * it but leaves the name as it is.
     */
    public void setProfile(@Nullable ProfileViewFragment Profile) {
        this.mProfile = Profile;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id; the typed setters are the only way to supply variables.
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
        // field declarations
        java.lang.String javaLangStringDisplayName = null;
        long modelUserId = 0;
        DsApiSession user = mUser;
        java.lang.String modelUserImageUrl = null;
        ProfileViewFragment profile = mProfile;
        DsApiUser modelUser = null;
        ViewUtils.LoadListener profileListenerOnLoadingChangedProfile;
        profileListenerOnLoadingChangedProfile = null;
        ProfileImageListener profileListenerOnLoadingChangedProfileAndroidDatabindingViewDataBindingUtilDefaultComponent2131558669DataBindingComponent;
        profileListenerOnLoadingChangedProfileAndroidDatabindingViewDataBindingUtilDefaultComponent2131558669DataBindingComponent = null;


        // With no session, loadImage gets id 0 and a null url.
        if ((dirtyFlags & 0x7L) != 0) {

            // read the user id
            modelUserId = (user) != (null) ? user.getUserId() : 0;
            // read the user image url
            modelUserImageUrl = (user) != (null) ? user.getImageUrl() : null;

            // With no fragment, no listener is made and loadImage gets null for it.
            if ((null) != (profile)) {
                // the listener is created once and reused
                if ((mProfileListener) == (null)) {
                    profileListenerOnLoadingChangedProfileAndroidDatabindingViewDataBindingUtilDefaultComponent2131558669DataBindingComponent = new ProfileImageListener();
                    mProfileListener = profileListenerOnLoadingChangedProfileAndroidDatabindingViewDataBindingUtilDefaultComponent2131558669DataBindingComponent;
                } else {
                    profileListenerOnLoadingChangedProfileAndroidDatabindingViewDataBindingUtilDefaultComponent2131558669DataBindingComponent = mProfileListener;
                }
                // withProfile returns the listener itself for a non-null fragment, so the same
                // object goes to loadImage each time, now aimed at the latest fragment.
                profileListenerOnLoadingChangedProfile = profileListenerOnLoadingChangedProfileAndroidDatabindingViewDataBindingUtilDefaultComponent2131558669DataBindingComponent.withProfile(profile);
            }
            // 0x5 covers the user bit and the full-rebind bit; a change to the profile alone skips
            // reading the name.
            if ((dirtyFlags & 0x5L) != 0) {

                // read the user
                modelUser = (user) != (null) ? user.getUser() : null;
                // read the user's displayName
                javaLangStringDisplayName = (modelUser) != (null) ? modelUser.displayName : null;
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The url, fallback drawable name, listener, user id and circle transform go to
            // ViewUtils.loadImage on every pass where any bit is set.
            ViewUtils.loadImage(this.profileImage, modelUserImageUrl, "drawable/ic_user", profileListenerOnLoadingChangedProfile, modelUserId, ViewUtils.transformFor("circle"));
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // With no session, or a session without a user, the text is set to null.
            TextViewBindingAdapter.setText(this.displayName, javaLangStringDisplayName);
        }
    }

    /* flag mapping
        flag 0 (0x1L): user
        flag 1 (0x2L): profile
        flag 2 (0x4L): null
    flag mapping end*/
    @NonNull
    public static ProfileHeaderBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // check if the tag is correct
        if (!"layout/profile_header_0".equals(view.getTag())) {
            // A view whose tag isn't the profile header's marker string is rejected with the tag
            // in the message.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProfileHeaderBinding(bindingComponent, view);
    }
    /**
     * Forwards changes in the image's loading state to a profile fragment; the binding keeps one
     * instance and swaps its fragment through withProfile.
     */
    public static class ProfileImageListener implements ViewUtils.LoadListener{
        private ProfileViewFragment profile;
        public ProfileImageListener withProfile(ProfileViewFragment profile) {
            this.profile = profile;
            // The fragment is stored even when it is null, but then null is returned, so the
            // caller gets no listener.
            return (profile == null) ? null : this;
        }
        @Override
        public void onLoadingChanged(boolean loading) {
            // Passes the loading state to whichever fragment was last given to withProfile.
            this.profile.onProfileImage(loading);
        }
    }
}
