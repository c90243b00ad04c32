/*
 * Binds a five-view leaderboard row (container, avatar, rank, name and points) to one leaderboard
 * user and four styling values. Each setter stores its value, sets one bit in mDirtyFlags and
 * requests a rebind. executeBindings then takes and clears those bits under the object's lock, and
 * it updates only the views whose inputs changed. When the text or background color is null, the
 * code uses a color resource instead, and whether the user is null is passed to setInvisible for
 * the container. The constructor maps the views and calls invalidateAll, so the first pass
 * refreshes every view, and bind checks the root's layout tag before it builds an instance.
 */
package com.garlevio.android.voicestorm.databinding;

import android.view.View;

import com.dolby.share.R;

/**
 * Holds the mapped views and a local copy of each bound value; all views and values stay private,
 * so callers reach them only through the setters.
 */
public class LeaderboardHeaderRankingBinding extends android.databinding.ViewDataBinding  {

    /**
     * Null because this layout includes no other layouts.
     */
    @android.support.annotation.Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts includes = null;
    
    /**
     * Null, so no view is looked up by id; every entry in the five-slot array is a bound view.
     */
    @android.support.annotation.Nullable
    private static final android.util.SparseIntArray viewsWithIds = null;
    // views
    @android.support.annotation.NonNull
    private final android.widget.ImageView avatarImage;
    @android.support.annotation.NonNull
    private final android.widget.LinearLayout container;
    @android.support.annotation.NonNull
    private final android.widget.TextView nameText;
    @android.support.annotation.NonNull
    private final android.widget.TextView pointsText;
    @android.support.annotation.NonNull
    private final android.widget.TextView rankText;
    // variables
    @android.support.annotation.Nullable
    private Integer textColor;
    /**
     * Passed to ViewUtils.matchParentWidth for the container whenever bit 0x2 or the full-refresh
     * bit is set.
     */
    @android.support.annotation.Nullable
    private float elevation;
    @android.support.annotation.Nullable
    private Integer backgroundColor;
    /**
     * Passed to ViewUtils.setSquareSize for the avatar whenever bit 0x8 or the full-refresh bit is
     * set.
     */
    @android.support.annotation.Nullable
    private float cornerRadius;
    @android.support.annotation.Nullable
    private com.garlevio.dsapi.v1.type.DsApiLeaderboardUser user;

    public LeaderboardHeaderRankingBinding(@android.support.annotation.NonNull android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root) {
        super(bindingComponent, root, 0);
        // Requests five slots: 0 is the container, 1 the avatar, 2 the rank text, 3 the name text
        // and 4 the points text; the casts below depend on that order.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, includes, viewsWithIds);
        this.avatarImage = (android.widget.ImageView) bindings[1];
        // Clears the marker tag that mapBindings used to find this view, so the view's tag is free
        // again.
        this.avatarImage.setTag(null);
        this.container = (android.widget.LinearLayout) bindings[0];
        this.container.setTag(null);
        this.nameText = (android.widget.TextView) bindings[3];
        this.nameText.setTag(null);
        this.pointsText = (android.widget.TextView) bindings[4];
        this.pointsText.setTag(null);
        this.rankText = (android.widget.TextView) bindings[2];
        this.rankText.setTag(null);
        // Links this binding to the root view so it can be found again from the view.
        setRootTag(root);
        // bind
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x20 is part of every mask that executeBindings tests, so this single bit
                // makes the next pass rewrite all five views.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Also true while a rebind is requested but has not yet run, because the flags are
            // cleared only at the start of executeBindings.
            return mDirtyFlags != 0;
        }
    }

    /**
     * Sets bit 0x1 so that the next pass resolves the three text colors again; it notifies
     * listeners before it requests the rebind.
     */
    public void setTextColor(@android.support.annotation.Nullable Integer TextColor) {
        this.textColor = TextColor;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(69);
        super.requestRebind();
    }
    /**
     * Bit 0x2 limits the next pass to the container width call.
     */
    public void setElevation(float Elevation) {
        this.elevation = Elevation;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(76);
        super.requestRebind();
    }
    /**
     * Bit 0x4 makes the next pass resolve the container background again.
     */
    public void setBackgroundColor(@android.support.annotation.Nullable Integer BackgroundColor) {
        this.backgroundColor = BackgroundColor;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    /**
     * Bit 0x8 limits the next pass to the avatar size call.
     */
    public void setCornerRadius(float CornerRadius) {
        this.cornerRadius = CornerRadius;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    /**
     * Bit 0x10 makes the next pass reload the avatar, the three texts and the container's
     * visibility.
     */
    public void setUser(@android.support.annotation.Nullable com.garlevio.dsapi.v1.type.DsApiLeaderboardUser User) {
        this.user = User;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }

    /**
     * Returns false for every id, so values can enter only through the typed setters.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * Returns false and watches no fields, so a change inside the user object is shown only after
     * setUser or invalidateAll is called again.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and resets the flags together under the lock, so a setter that runs during this
        // pass marks a new rebind instead of having its bit erased.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // user
        java.util.Map<java.lang.String,com.garlevio.dsapi.v1.type.DsApiImageInfo> userProfilePicturesObject = null;
        // Both numbers stay at 0 when user is null, so the points text becomes "0" and the rank
        // format receives 0.
        long userPoints = 0;
        long userRank = 0;
        java.lang.String userPointsPointsJavaLangLong = null;
        boolean userIsNull = false;
        java.lang.String userRankLongToString = null;
        java.lang.String userUserDisplayName = null;
        long userUserId = 0;
        com.garlevio.dsapi.v1.type.DsApiUser userUser = null;
        // textColor
        java.lang.Integer textColor = this.textColor;
        // elevation
        float elevation = this.elevation;
        // backgroundColor
        java.lang.Integer backgroundColor = this.backgroundColor;
        // cornerRadius
        float cornerRadius = this.cornerRadius;
        // user
        com.garlevio.dsapi.v1.type.DsApiLeaderboardUser user = this.user;
        // textColorInt
        int textColorInt = 0;
        // textColorNull
        boolean textColorNull = false;
        // resolved text colors of the three text views
        int nameTextColor = 0;
        int rankTextColor = 0;
        int pointsTextColor = 0;
        // backgroundColorInt
        int backgroundColorInt = 0;
        // backgroundColorNull
        boolean backgroundColorNull = false;
        // android:backgroundTint
        int androidBackgroundTint = 0;

        // Mask 0x21 matches a textColor change or a full refresh; the extra bits added below
        // record null or non-null once for each of the three text views.
        if ((dirtyFlags & 0x21L) != 0) {
                if(textColor == null) {
                    textColorNull = true;
                }
            if((dirtyFlags & 0x21L) != 0) {
                if(textColorNull) {
                        // The null branch sets 0x80, 0x800 and 0x2000, and the non-null branch
                        // sets 0x40, 0x400 and 0x1000, following the flag table below.
                        dirtyFlags |= 0x80L;
                    dirtyFlags |= 0x800L;
                    dirtyFlags |= 0x2000L;
                } else {
                        dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x400L;
                    dirtyFlags |= 0x1000L;
                }
            }
        }
        // Records once whether backgroundColor is null (bit 0x200) or set (bit 0x100), and later
        // steps test that record.
        if ((dirtyFlags & 0x24L) != 0) {
                if(backgroundColor == null) {
                    backgroundColorNull = true;
                }
            if((dirtyFlags & 0x24L) != 0) {
                if(backgroundColorNull) {
                        dirtyFlags |= 0x200L;
                } else {
                        dirtyFlags |= 0x100L;
                }
            }
        }

        // Mask 0x30 matches a user change or a full refresh; the user fields are read only when
        // user is non-null.
        if ((dirtyFlags & 0x30L) != 0) {

                if(user != null) {
                    // read user.points
                    userPoints = user.points;
                    // read user.rank
                    userRank = user.rank;
                    // read user.user
                    userUser = user.user;
                }
                // read the profile pictures of user
                userProfilePicturesObject = com.garlevio.android.voicestorm.leaderboard.LeaderboardFragment.getProfilePictures(user);
                // user == null
                userIsNull = (user) == (null);
                // read Long.toString(user.points)
                userPointsPointsJavaLangLong = java.lang.Long.toString(userPoints);
                // read rankText.getResources().getString(R.string.leaderboard_rank_format, user.rank)
                userRankLongToString = rankText.getResources().getString(R.string.leaderboard_rank_format, java.lang.Long.valueOf(userRank));


                // The nested user can be null on its own, and then the name stays null and the id
                // stays 0.
                if(userUser != null) {
                    // read user.user.displayName
                    userUserDisplayName = userUser.displayName;
                    // read user.user.id
                    userUserId = userUser.id;
                }
        }

        // Runs only when the non-null bit 0x100 is set, so the value being unboxed here is not
        // null.
        if ((dirtyFlags & 0x100L) != 0) {

                    // unbox backgroundColor
                    backgroundColorInt = android.databinding.DynamicUtil.safeUnbox(backgroundColor);
        }

        // 0x1440 combines the three non-null text-color bits 0x40, 0x400 and 0x1000, so textColor
        // is unboxed only when a real color was given.
        if ((dirtyFlags & 0x1440L) != 0) {
                    // unbox textColor
                    textColorInt = android.databinding.DynamicUtil.safeUnbox(textColor);
        }

        // Example: after setTextColor(null), textColorNull is true, so each text view reads
        // primary_text_light from its own resources; after setTextColor(0xFF000000), all three
        // views get that value.
        if ((dirtyFlags & 0x21L) != 0) {

                // read (textColorNull) ? (@color/primary_text_light) : (textColor)
                nameTextColor = (textColorNull) ? (getColorFromResource(nameText, R.color.primary_text_light)) : (textColorInt);
                // read (textColorNull) ? (@color/primary_text_light) : (textColor)
                rankTextColor = (textColorNull) ? (getColorFromResource(rankText, R.color.primary_text_light)) : (textColorInt);
                // read (textColorNull) ? (@color/primary_text_light) : (textColor)
                pointsTextColor = (textColorNull) ? (getColorFromResource(pointsText, R.color.primary_text_light)) : (textColorInt);
        }
        // A null background color falls back to primary_app_bar_bg_light read through the
        // container; otherwise the unboxed color is used.
        if ((dirtyFlags & 0x24L) != 0) {
                if (backgroundColorNull) {
                    // read (backgroundColorNull) ? (@color/primary_app_bar_bg_light) : (backgroundColorInt)
                    androidBackgroundTint = getColorFromResource(container, R.color.primary_app_bar_bg_light);
                } else {
                    // read (backgroundColorNull) ? (@color/primary_app_bar_bg_light) : (backgroundColorInt)
                    androidBackgroundTint = backgroundColorInt;
                }
        }

        // These five calls run as a group, so setting the user refreshes the container visibility,
        // the avatar and all three texts together.
        if ((dirtyFlags & 0x30L) != 0) {

            com.garlevio.android.voicestorm.ViewUtils.setInvisible(this.container, userIsNull);
            com.garlevio.android.voicestorm.ViewUtils.loadImageForSize(this.avatarImage, userProfilePicturesObject, "drawable/ic_user", (com.garlevio.android.voicestorm.ViewUtils.LoadListener) null, userUserId, com.garlevio.android.voicestorm.ViewUtils.transformFor("circle"));
            // The rank text is built from the leaderboard_rank_format string with the rank as a
            // Long; for example, rank 3 is passed as 3L.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.rankText, userRankLongToString);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, userUserDisplayName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.pointsText, userPointsPointsJavaLangLong);
        }
        if ((dirtyFlags & 0x24L) != 0) {
            // View.setBackground needs API 16

            if (getBuildSdkInt() >= 16) {
                // The color is wrapped in a drawable before it becomes the container background;
                // below API 16 this step is skipped and the container keeps the background it
                // already has.
                this.container.setBackground(android.databinding.adapters.Converters.convertColorToDrawable(androidBackgroundTint));
            }
        }
        // Mask 0x22 matches an elevation change or a full refresh.
        if ((dirtyFlags & 0x22L) != 0) {

            com.garlevio.android.voicestorm.ViewUtils.matchParentWidth(this.container, elevation, true);
        }
        // Mask 0x28 matches a cornerRadius change or a full refresh.
        if ((dirtyFlags & 0x28L) != 0) {

            com.garlevio.android.voicestorm.ViewUtils.setSquareSize(this.avatarImage, cornerRadius);
        }
        // The colors resolved earlier in this pass are applied last, one to each text view.
        if ((dirtyFlags & 0x21L) != 0) {

            this.rankText.setTextColor(rankTextColor);
            this.nameText.setTextColor(nameTextColor);
            this.pointsText.setTextColor(pointsTextColor);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): textColor
        flag 1 (0x2L): elevation
        flag 2 (0x4L): backgroundColor
        flag 3 (0x8L): cornerRadius
        flag 4 (0x10L): user
        flag 5 (0x20L): null
        flag 6 (0x40L): textColor != null
        flag 7 (0x80L): textColor == null
        flag 8 (0x100L): backgroundColor != null
        flag 9 (0x200L): backgroundColor == null
        flag 10 (0x400L): textColor != null
        flag 11 (0x800L): textColor == null
        flag 12 (0x1000L): textColor != null
        flag 13 (0x2000L): textColor == null
    flag mapping end*/
    public static @android.support.annotation.NonNull LeaderboardHeaderRankingBinding bind(@android.support.annotation.NonNull View view, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // check tag
        Object tag = view.getTag();
        // A null tag also fails this check, because equals is called on the literal; the exception
        // message includes the tag that was found.
        if (!"layout/leaderboard_header_ranking_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        // data binding
        return new LeaderboardHeaderRankingBinding(bindingComponent, view);
    }
}
