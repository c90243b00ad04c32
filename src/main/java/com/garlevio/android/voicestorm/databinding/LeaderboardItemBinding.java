/*
 * Fills one leaderboard row from three inputs: a leaderboard entry, an optional user name, and an
 * optional Integer used as the row's background color. Each setter stores its value, ORs in a
 * dirty bit and requests a rebind. executeBindings snapshots the bits, records the outcome of two
 * null checks as extra bits, and updates only the views whose inputs changed. The entry drives the
 * points text, the rank text, the avatar and the row's visibility. The user name chooses between
 * the leaderboard_my_standing string and the entry user's display name, and it also shows or hides
 * nameView.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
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
import com.garlevio.dsapi.v1.type.DsApiLeaderboardUser;
import com.garlevio.dsapi.v1.type.DsApiUser;

import java.util.Map;

public class LeaderboardItemBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    public final TextView pointsView;
    @NonNull
    public final TextView rankView;
    @NonNull
    private final LinearLayout root;

    @NonNull
    private final ImageView avatar;

    @NonNull
    private final TextView standingView;

    @NonNull
    private final TextView nameView;
    /**
     * Bit meanings: 1 is userName, 2 is points, 4 is the entry, and 8 is a full invalidation. Bits
     * 16/32 mark userName null or non-null within a pass, and bits 64/128 mark points non-null or
     * null.
     */
    private long dirtyFlags = -1L;
    @Nullable
    private String userName;

    /**
     * This value is read as a color int for the row background and is never shown as text. The
     * points text comes from the entry.
     */
    @Nullable
    private Integer points;

    @Nullable
    private DsApiLeaderboardUser leaderboardUser;

    public LeaderboardItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.pointsView = ((TextView) bindings[5]);
        this.pointsView.setTag(null);
        this.rankView = ((TextView) bindings[1]);
        this.rankView.setTag(null);
        this.root = ((LinearLayout) bindings[0]);
        this.root.setTag(null);
        this.avatar = ((ImageView) bindings[2]);
        this.avatar.setTag(null);
        this.standingView = ((TextView) bindings[3]);
        this.standingView.setTag(null);
        this.nameView = ((TextView) bindings[4]);
        this.nameView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 8 appears in every output mask (13, 10, 12 and 9), so every view refreshes.
            this.dirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return (dirtyFlags != 0L);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int index, Object object, int fieldId) {
        return false;
    }

    public void setUserName(@Nullable String userName) {
        this.userName = userName;
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(43);
        // userName feeds masks 13 and 9, which control the standing text and nameView.
        super.requestRebind();
    }

    public void setPoints(@Nullable Integer points) {
        this.points = points;
        synchronized (this) {
            dirtyFlags |= 2L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    public void setUser(@Nullable DsApiLeaderboardUser leaderboardUser) {
        this.leaderboardUser = leaderboardUser;
        synchronized (this) {
            dirtyFlags |= 4L;
        }
        notifyPropertyChanged(44);
        // The entry feeds masks 12 and 13. Mask 13 is included because the fallback display name
        // comes from the entry.
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        String userUserName = null;
        String defaultUserName = null;
        Integer points = this.points;
        DsApiLeaderboardUser leaderboardUser = this.leaderboardUser;
        long userId = 0;
        boolean userNameNotNull = false;
        Map<String, DsApiImageInfo> imageInfoMap = null;
        long pointsLeaderboardUserPoints = 0;
        boolean leaderboardUserNotNull = false;
        boolean pointsNull = false;
        long rankLong = 0;
        String userName = this.userName;

        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Mask 13 means userName, entry or full invalidation. Each of these can change which
        // standing text is shown.
        if ((dirtyFlags & 13) != 0) {
            userNameNotNull = (userName) != (null);
            if ((dirtyFlags & 13) != 0) {
                if (userNameNotNull) {
                    dirtyFlags |= 32;
                } else {
                    // Bit 16 (null name) is what triggers the display-name lookup below.
                    dirtyFlags |= 16;
                }
            }
        }
        if ((dirtyFlags & 10) != 0) {
            // Bit 128 means points is null and leads to the app_bg color. Bit 64 means it is
            // present and leads to unboxing it.
            pointsNull = (points) == (null);
            if ((dirtyFlags & 10) != 0) {
                if (pointsNull) {
                    dirtyFlags |= 128;
                } else {
                    dirtyFlags |= 64;
                }
            }
        }

        // read userName != null ? my standing text : user display name
        String userNameNotNullPointsNullRootGetContextGetResourcesGetColorRAppBgRootGetContextGetResourcesGetColorR = null;
        // read points, unboxed
        int pointsNullRootGetContextGetResourcesGetColorRAppBgRootGetContextGetResourcesGetColorRPoints = 0;
        // read points == null ? app_bg color : points
        int pointsNullRootGetContextGetResourcesGetColorRAppBgRootGetContextGetResourcesGetColorRPoints1 = 0;
        String leaderboardUserRankString = null;
        if ((dirtyFlags & 12) != 0) {
            // With a null entry, points, rank and user id all stay 0.
            if (leaderboardUser != null) {
                // read leaderboardUser.points
                pointsLeaderboardUserPoints = leaderboardUser.points;
                // read leaderboardUser.rank
                rankLong = leaderboardUser.rank;
                // read leaderboardUser.user
                DsApiUser leaderboardUserUser = leaderboardUser.user;
                // An entry with no nested user gives an id of 0.
                userId = (leaderboardUserUser) != null ? leaderboardUserUser.id : 0;
            }
            // read LeaderboardFragment.getProfilePictures(leaderboardUser)
            imageInfoMap = com.garlevio.android.voicestorm.leaderboard.LeaderboardFragment.getProfilePictures(leaderboardUser);
            // read leaderboardUser != null
            leaderboardUserNotNull = (leaderboardUser) != (null);

            // read Long.toString(leaderboardUser.points)
            defaultUserName = java.lang.Long.toString(pointsLeaderboardUserPoints);

            // read rankView.getResources().getString(R.string.leaderboard_rank_format, leaderboardUser.rank)
            leaderboardUserRankString = rankView.getResources().getString(R.string.leaderboard_rank_format, rankLong);
        }
        if ((dirtyFlags & 64) != 0) {

            // read points, unboxed
            pointsNullRootGetContextGetResourcesGetColorRAppBgRootGetContextGetResourcesGetColorRPoints = DynamicUtil.safeUnbox(points);
        }
        // Runs only when userName was null in this pass, so the display-name lookup is skipped
        // whenever the standing string is shown instead.
        if ((dirtyFlags & 16) != 0) {

            // read leaderboardUser != null ? leaderboardUser.user : null
            DsApiUser leaderboardUserUser1 = (leaderboardUser != null) ? leaderboardUser.user : null;
            // read LeaderboardFragment.getUserDisplayName(getRoot().getContext(), leaderboardUser != null ? leaderboardUser.user : null)
            userUserName = com.garlevio.android.voicestorm.leaderboard.LeaderboardFragment.getUserDisplayName(getRoot().getContext(), leaderboardUserUser1);
        }
        if ((dirtyFlags & 13) != 0) {

            // read userName != null ? my standing text : user display name
            userNameNotNullPointsNullRootGetContextGetResourcesGetColorRAppBgRootGetContextGetResourcesGetColorR = ((userNameNotNull) ? standingView.getResources().getString(R.string.leaderboard_my_standing) : userUserName);
        }
        if ((dirtyFlags & 10) != 0) {

            // read points == null ? app_bg color : points
            pointsNullRootGetContextGetResourcesGetColorRAppBgRootGetContextGetResourcesGetColorRPoints1 = ((pointsNull) ? getColorFromResource(root, R.color.app_bg) : pointsNullRootGetContextGetResourcesGetColorRAppBgRootGetContextGetResourcesGetColorRPoints);
        }
        if ((dirtyFlags & 12) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.pointsView, defaultUserName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.rankView, leaderboardUserRankString);
            // The row is hidden when there is no entry, but the texts are still set, to "0" and a
            // rank of 0.
            com.garlevio.android.voicestorm.ViewUtils.setVisible(this.root, leaderboardUserNotNull);
            // Passes the entry's picture map, "drawable/ic_user", null, the user id and a circle
            // transform to ViewUtils.
            com.garlevio.android.voicestorm.ViewUtils.loadImageForSize(this.avatar, imageInfoMap, "drawable/ic_user", null, userId, ViewUtils.transformFor("circle"));
        }
        if ((dirtyFlags & 10) != 0) {

            // The color int is wrapped into a drawable by Converters before it is set as the
            // background.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.root, android.databinding.adapters.Converters.convertColorToDrawable(pointsNullRootGetContextGetResourcesGetColorRAppBgRootGetContextGetResourcesGetColorRPoints1));
        }
        if ((dirtyFlags & 13) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.standingView, userNameNotNullPointsNullRootGetContextGetResourcesGetColorRAppBgRootGetContextGetResourcesGetColorR);
        }
        if ((dirtyFlags & 9) != 0) {

            // Mask 9 means userName or full invalidation. nameView shows the raw userName and is
            // visible only when it is non-null.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameView, userName);
            com.garlevio.android.voicestorm.ViewUtils.setVisible(this.nameView, userNameNotNull);
        }
    }

    @NonNull
    public static LeaderboardItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LeaderboardItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates the item_leaderboard layout through DataBindingUtil and casts the resulting
        // binding.
        return (LeaderboardItemBinding) DataBindingUtil.inflate(inflater, R.layout.item_leaderboard, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static LeaderboardItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any root whose tag is not "layout/item_leaderboard_0" throws, and the message includes
        // the tag.
        if (!"layout/item_leaderboard_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LeaderboardItemBinding(bindingComponent, view);
    }
}
