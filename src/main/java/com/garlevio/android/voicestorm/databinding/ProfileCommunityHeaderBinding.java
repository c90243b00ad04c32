/*
 * Binds a profile header, made of an avatar, a name, a points text and a colored points badge, to
 * a session object and an optional badge color. setProfile sets bit 0x1 and setBackgroundColor
 * sets bit 0x2. When the profile changed, executeBindings reads the user id, name, image URL and
 * point balance from the session; when the color changed, it resolves the badge color and falls
 * back to the primary color resource if none was given. Whether the points text is shown depends
 * on the balance being above zero. The constructor's invalidateAll sets bit 0x4, which both masks
 * include, so the first pass fills every view.
 */
package com.garlevio.android.voicestorm.databinding;

import android.view.View;

import com.dolby.share.R;

/**
 * The avatar, name and points views are public, while the root and the badge are reached only
 * through binding.
 */
public class ProfileCommunityHeaderBinding extends android.databinding.ViewDataBinding  {

    @android.support.annotation.Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts includes = null;
    
    @android.support.annotation.Nullable
    private static final android.util.SparseIntArray viewsWithIds = null;
    // views
    @android.support.annotation.NonNull
    public final android.widget.ImageView avatar;
    @android.support.annotation.NonNull
    private final android.widget.FrameLayout root;
    @android.support.annotation.NonNull
    public final android.widget.TextView nameText;
    @android.support.annotation.NonNull
    private final android.widget.LinearLayout pointsBadge;
    @android.support.annotation.NonNull
    public final android.widget.TextView pointsText;
    // variables
    @android.support.annotation.Nullable
    private com.garlevio.dsapi.v1.DsApiSession profile;
    /**
     * A null value means the badge uses the primary color resource.
     */
    @android.support.annotation.Nullable
    private Integer backgroundColor;

    public ProfileCommunityHeaderBinding(@android.support.annotation.NonNull android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
        super(bindingComponent, root, 0);
        // Five slots: 0 is the root, 1 the points badge, 2 the avatar, 3 the name and 4 the points
        // text.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, includes, viewsWithIds);
        this.avatar = (android.widget.ImageView) bindings[2];
        this.avatar.setTag(null);
        this.root = (android.widget.FrameLayout) bindings[0];
        this.root.setTag(null);
        this.nameText = (android.widget.TextView) bindings[3];
        this.nameText.setTag(null);
        this.pointsBadge = (android.widget.LinearLayout) bindings[1];
        this.pointsBadge.setTag(null);
        this.pointsText = (android.widget.TextView) bindings[4];
        this.pointsText.setTag(null);
        setRootTag(root);
        // bind
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is included in both masks, 0x5 and 0x6, so one pass refreshes all of the
                // views.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Sets bit 0x1, which refreshes the avatar, the name, the points text and its visibility.
     */
    public void setProfile(@android.support.annotation.Nullable com.garlevio.dsapi.v1.DsApiSession Profile) {
        this.profile = Profile;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
    /**
     * Sets bit 0x2, which only changes the badge background.
     */
    public void setBackgroundColor(@android.support.annotation.Nullable Integer BackgroundColor) {
        this.backgroundColor = BackgroundColor;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, so values can enter only through the typed setters.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and resets the flags together under the lock, so a setter that runs during this
        // pass marks a new rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // profile.id
        long profileIdLong = 0;
        // profile != null ? profile.avatarUrl() : @null
        java.lang.String profileAvatarUrlObject = null;
        // backgroundColorInt
        int backgroundColorInt = 0;
        // backgroundColorNull
        boolean backgroundColorNull = false;
        // 0L < profile.user.pointBalance
        boolean profilePointsLongInt0L = false;
        // profile
        com.garlevio.dsapi.v1.DsApiSession profile = this.profile;
        // profile.user.pointBalance
        long profileUserPointBalance = 0;
        // resources.getString(R.string.user_points, Long.valueOf(profile.user.pointBalance))
        java.lang.String profileUserPointBalanceJavaLangLongResourcesGetStringR_string_user_pointsLongValueOfProfileUserPointBalance = null;
        // profile.user
        com.garlevio.dsapi.v1.type.DsApiUser profileUser = null;
        // profile.avatarUrl()
        java.lang.String profileAvatarUrl = null;
        // backgroundColor
        java.lang.Integer backgroundColor = this.backgroundColor;
        // profile.displayName(context)
        java.lang.String profileDisplayNameResources = null;
        // android:backgroundTint
        int androidBackgroundTint = 0;

        // Mask 0x5 matches a profile change or a full refresh.
        if ((dirtyFlags & 0x5L) != 0) {

                // With a null profile, the id stays 0 and the name, URL and user stay null.
                if (profile != null) {
                    // read profile.id
                    profileIdLong = profile.getUserId();
                    // read profile.displayName(context)
                    profileDisplayNameResources = profile.getUserName(getRoot().getContext());
                    // read profile.avatarUrl()
                    profileAvatarUrl = profile.getImageUrl();
                    // read profile.user
                    profileUser = profile.getUser();
                }
                // read profile != null ? profile.avatarUrl() : @null
                profileAvatarUrlObject = ((profile) != (null)) ? (profileAvatarUrl) : (null);


                // A null user leaves the balance at 0, so the text is formatted with 0 and the
                // points text gets false for visibility.
                if(profileUser != null) {
                    // read profile.user.pointBalance
                    profileUserPointBalance = profileUser.pointBalance;
                }
                // read resources.getString(R.string.user_points, Long.valueOf(profile.user.pointBalance))
                profileUserPointBalanceJavaLangLongResourcesGetStringR_string_user_pointsLongValueOfProfileUserPointBalance = pointsText.getResources().getString(R.string.user_points, java.lang.Long.valueOf(profileUserPointBalance));
                // read 0L < profile.user.pointBalance
                profilePointsLongInt0L = 0L < profileUserPointBalance;
        }
        // Mask 0x6 matches a color change or a full refresh; bit 0x10 records a null color and bit
        // 0x8 records a color that was set.
        if ((dirtyFlags & 0x6L) != 0) {
                backgroundColorNull = (backgroundColor) == (null);
            if((dirtyFlags & 0x6L) != 0) {
                if(backgroundColorNull) {
                        dirtyFlags |= 0x10L;
                } else {
                        dirtyFlags |= 0x8L;
                }
            }
        }

        // Runs only when bit 0x8 is set, so the color being unboxed here is not null.
        if ((dirtyFlags & 0x8L) != 0) {

                    // unbox backgroundColor
                    backgroundColorInt = android.databinding.DynamicUtil.safeUnbox(backgroundColor);
        }
        // A null color reads the primary color resource through the badge view; otherwise the
        // unboxed value is used.
        if ((dirtyFlags & 0x6L) != 0) {

            if (backgroundColorNull) {
                    // read (backgroundColorNull) ? (@color/primary) : (backgroundColorInt)
                    androidBackgroundTint = getColorFromResource(pointsBadge, R.color.primary);
            } else {
                    // read (backgroundColorNull) ? (@color/primary) : (backgroundColorInt)
                    androidBackgroundTint = backgroundColorInt;
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // The resolved color is wrapped in a drawable and set as the badge background.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.pointsBadge, android.databinding.adapters.Converters.convertColorToDrawable(androidBackgroundTint));
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // Loads the URL, or null when there is no profile, passing the "drawable/ic_user"
            // string, the user id and a "circle" transform.
            com.garlevio.android.voicestorm.ViewUtils.loadImage(this.avatar, profileAvatarUrlObject, "drawable/ic_user", (com.garlevio.android.voicestorm.ViewUtils.LoadListener) null, profileIdLong, com.garlevio.android.voicestorm.ViewUtils.transformFor("circle"));
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, profileDisplayNameResources);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.pointsText, profileUserPointBalanceJavaLangLongResourcesGetStringR_string_user_pointsLongValueOfProfileUserPointBalance);
            // The points text is set even when it is about to be marked not visible, so its
            // content is current when the balance later rises above zero.
            com.garlevio.android.voicestorm.ViewUtils.setVisible(this.pointsText, profilePointsLongInt0L);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): profile
        flag 1 (0x2L): backgroundColor
        flag 2 (0x4L): null
        flag 3 (0x8L): backgroundColor != null
        flag 4 (0x10L): backgroundColor == null
    flag mapping end*/
    public static @android.support.annotation.NonNull ProfileCommunityHeaderBinding bind(@android.support.annotation.NonNull View view, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // check tag
        Object tag = view.getTag();
        // Rejects any root whose tag is not the expected layout tag, including a null tag.
        if (!"layout/profile_community_header_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        // data binding
        return new ProfileCommunityHeaderBinding(bindingComponent, view);
    }
}
