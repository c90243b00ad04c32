/*
 * Binds a profile screen's views to a user record and a profile fragment. Each setter stores its
 * value, sets one bit in dirtyFlags and asks for a rebind. executeBindings later takes and clears
 * those bits under the lock and writes only the views whose inputs changed. User data drives the
 * visibility of the two cards and two point rows and the count texts, while the fragment supplies
 * the click handler for the view-profile container. The constructor maps the inflated hierarchy
 * into the view fields and calls invalidateAll, so the first pass writes every view; the static
 * inflate and bind methods are how callers get an instance.
 */
package com.garlevio.android.voicestorm.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.dsapi.v1.type.DsApiPostStatistics;
import com.garlevio.dsapi.v1.type.DsApiUser;

public class FragmentProfileBinding extends android.databinding.ViewDataBinding {
    /**
     * No included layouts, so mapBindings has no include slots to fill.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists views that have an id but no binding expression, with their slot in the bindings
     * array; here only the scroll view, in slot 12.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.profile_scroll, 12);
    }

    @NonNull
    public final CardView statisticsCard;
    @NonNull
    public final CardView sharePostsCard;
    /**
     * Set by setProfile; its only use in this class is as the target of the view-profile
     * container's click handler.
     */
    @Nullable
    private com.garlevio.android.voicestorm.profile.ProfileViewFragment profile;
    /**
     * Source of every visibility and count text. A null user is handled like one with all counts
     * zero and canSharePosts false, which hides both cards and both point rows and leaves the
     * texts at "0".
     */
    @Nullable
    private DsApiUser user;
    @NonNull
    private final TextView reactionCountView;
    @NonNull
    private final TextView impressionCountView;
    @NonNull
    private final TableRow unredeemedPointsRow;
    @NonNull
    private final TextView unredeemedPointsView;
    @NonNull
    private final TableRow pointBalanceRow;
    @NonNull
    private final TextView pointBalanceView;
    @NonNull
    private final LinearLayout viewProfileContainer;
    @NonNull
    private final TextView shareCountView;
    @NonNull
    private final TextView clickCountView;
    /**
     * Created once in executeBindings and reused on later passes; each pass only repoints it at
     * the current profile through withProfile.
     */
    @Nullable
    private ProfileClickListener profileProfileClickListenerOnClickAndroidViewViewOnClickListener;
    // bit 0: profile changed, bit 1: user changed, bit 2: full rebind
    private long dirtyFlags = -1;
    @NonNull
    public final NestedScrollView profileScroll;
    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    public FragmentProfileBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 13 is the slot count: slots 0 to 11 are the tagged views assigned below, and slot 12 is
        // the scroll view found through sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.statisticsCard = (CardView) bindings[1];
        // Each tagged view has its tag cleared once mapped; profileScroll, reached by id, is not
        // cleared.
        this.statisticsCard.setTag(null);
        this.sharePostsCard = (CardView) bindings[6];
        this.sharePostsCard.setTag(null);
        this.reactionCountView = (TextView) bindings[10];
        this.reactionCountView.setTag(null);
        this.impressionCountView = (TextView) bindings[11];
        this.impressionCountView.setTag(null);
        this.unredeemedPointsRow = (TableRow) bindings[2];
        this.unredeemedPointsRow.setTag(null);
        this.unredeemedPointsView = (TextView) bindings[3];
        this.unredeemedPointsView.setTag(null);
        this.pointBalanceRow = (TableRow) bindings[4];
        this.pointBalanceRow.setTag(null);
        this.pointBalanceView = (TextView) bindings[5];
        this.pointBalanceView.setTag(null);
        this.viewProfileContainer = (LinearLayout) bindings[7];
        this.viewProfileContainer.setTag(null);
        this.shareCountView = (TextView) bindings[8];
        this.shareCountView.setTag(null);
        this.clickCountView = (TextView) bindings[9];
        this.clickCountView.setTag(null);
        this.profileScroll = (NestedScrollView) bindings[12];
        this.refreshLayout = (SwipeRefreshLayout) bindings[0];
        this.refreshLayout.setTag(null);
        // Attaches this binding to the root view so it can be looked up from that view later.
        setRootTag(root);
        // Marks everything dirty so the first executeBindings writes all views, even if no setter
        // has run yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    /**
     * Marks bit 0x1, so the next pass recomputes only the click listener (mask 0x5) and leaves the
     * user views alone. The field write happens outside the lock; only the flag update is
     * synchronized.
     */
    public void setProfile(@Nullable com.garlevio.android.voicestorm.profile.ProfileViewFragment Profile) {
        this.profile = Profile;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    /**
     * Marks bit 0x2, which selects the 0x6 branch, so every user-derived visibility and text is
     * recomputed, but the click listener is not.
     */
    public void setUser(@Nullable DsApiUser User) {
        this.user = User;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(72);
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
        // Reads and zeroes the flags in one locked step. A setter that runs during this pass
        // re-marks the field for the next pass instead of having its bit wiped here.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        com.garlevio.android.voicestorm.profile.ProfileViewFragment profile = this.profile;
        DsApiUser user = this.user;
        // These defaults stand for a missing user or statistics object: zero counts, false and no
        // listener. The text values stay null only when the user branch is skipped, and then they
        // are not written.
        ProfileClickListener profileProfileClickListenerOnClickAndroidViewViewOnClickListenerValue = null;
        boolean canSharePosts = false;
        long unredeemedPoints = 0;
        long userPointBalance_1 = 0;
        DsApiPostStatistics userStatistics = null;
        long userStatisticsClickCount = 0;
        long userStatisticsReactionCount = 0;
        long userStatisticsShareCount = 0;
        long userStatisticsImpressionCount = 0;
        boolean unredeemedPointsRowJavaLangObjectNullBoolean0 = false;
        boolean pointBalanceRowJavaLangObjectNullBoolean0 = false;
        long userUnredeemedPointsJavaLangObjectNullCanSharePostsUnredeemedPointsStatisticsCanSharePostsPointBalanceCanSharePosts = 0;
        boolean canSharePostsClickCountReactionCountReactionCountReactionCountShareCountShareCountShareCountGtLong0L = false;
        int userCanSharePostsBox = 0;
        int userUnredeemedPointsGtLong0LVisibilityViewGONEViewVISIBLEJavaLangObjectNullBoxJavaLangObjectNull = 0;
        int userPointBalanceGtLong0LVisibilityViewGONEViewVISIBLEJavaLangObjectNullBoxJavaLangObjectNull = 0;
        int canSharePostsClickCountReactionCountReactionCountReactionCountShareCountShareCountShareCountVisibilityViewGONEViewVISIBLEJavaLangObjectNullBoxJavaLangObjectNull = 0;
        String userUnredeemedPointsJavaLangString = null;
        String userPointBalance = null;
        String userStatisticsClickCountJavaLangStringClickCount = null;
        String userStatisticsReactionCountJavaLangStringClickCount = null;
        String userStatisticsShareCountJavaLangStringClickCount = null;

        // Runs on a profile change (0x1) or full rebind (0x4). With a null profile the value stays
        // null, so the container's click listener is cleared further down.
        if ((dirtyFlags & 0x5L) != 0 && profile != null) {
            if (profileProfileClickListenerOnClickAndroidViewViewOnClickListener == null) {
                profileProfileClickListenerOnClickAndroidViewViewOnClickListener = new ProfileClickListener();
            }
            profileProfileClickListenerOnClickAndroidViewViewOnClickListenerValue = profileProfileClickListenerOnClickAndroidViewViewOnClickListener.withProfile(profile);
        }
        // Runs on a user change (0x2) or full rebind (0x4); everything computed in this block is
        // written by the matching 0x6 block below.
        if ((dirtyFlags & 0x6L) != 0) {

            // With a null user, the four values keep their zero and false defaults; the visibility
            // and text steps below still run on those defaults.
            if (user != null) {
                // read user.unredeemedPoints
                unredeemedPoints = user.unredeemedPoints;
                // read user.canSharePosts
                canSharePosts = user.canSharePosts;
                // read user.statistics
                userStatistics = user.statistics;
                // read user.pointBalance
                userPointBalance_1 = user.pointBalance;
            }
            if ((dirtyFlags & 0x6L) != 0) {
                if (canSharePosts) {
                    dirtyFlags |= 0x100L;
                }
                else {
                    dirtyFlags |= 0x80L;
                }
            }

            // read unredeemedPoints > 0
            unredeemedPointsRowJavaLangObjectNullBoolean0 = unredeemedPoints > 0;
            // read String.valueOf(unredeemedPoints)
            userUnredeemedPointsJavaLangString = String.valueOf(unredeemedPoints);
            // read canSharePosts ? View.VISIBLE : View.GONE
            userCanSharePostsBox = canSharePosts ? android.view.View.VISIBLE : android.view.View.GONE;
            // read pointBalance > 0
            pointBalanceRowJavaLangObjectNullBoolean0 = userPointBalance_1 > 0;
            // read unredeemedPoints+pointBalance
            userUnredeemedPointsJavaLangObjectNullCanSharePostsUnredeemedPointsStatisticsCanSharePostsPointBalanceCanSharePosts = unredeemedPoints + userPointBalance_1;
            // read String.valueOf(pointBalance)
            userPointBalance = String.valueOf(userPointBalance_1);
            if ((dirtyFlags & 0x6L) != 0) {
                if (unredeemedPointsRowJavaLangObjectNullBoolean0) {
                    dirtyFlags |= 0x10L;
                }
                else {
                    dirtyFlags |= 0x8L;
                }
            }
            if ((dirtyFlags & 0x6L) != 0) {
                if (pointBalanceRowJavaLangObjectNullBoolean0) {
                    dirtyFlags |= 0x400L;
                }
                else {
                    dirtyFlags |= 0x200L;
                }
            }

            // A user without statistics leaves the four counts at 0, so the count views show "0"
            // instead of keeping old values.
            if (userStatistics != null) {
                // read statistics.clickCount
                userStatisticsClickCount = userStatistics.clickCount;
                // read statistics.reactionCount
                userStatisticsReactionCount = userStatistics.reactionCount;
                // read statistics.shareCount
                userStatisticsShareCount = userStatistics.shareCount;
                // read statistics.impressionCount
                userStatisticsImpressionCount = userStatistics.impressionCount;
            }

            // read unredeemedPoints > 0 ? View.VISIBLE : View.GONE
            userUnredeemedPointsGtLong0LVisibilityViewGONEViewVISIBLEJavaLangObjectNullBoxJavaLangObjectNull = unredeemedPointsRowJavaLangObjectNullBoolean0 ? android.view.View.VISIBLE : android.view.View.GONE;
            // read pointBalance > 0 ? View.VISIBLE : View.GONE
            userPointBalanceGtLong0LVisibilityViewGONEViewVISIBLEJavaLangObjectNullBoxJavaLangObjectNull = pointBalanceRowJavaLangObjectNullBoolean0 ? android.view.View.VISIBLE : android.view.View.GONE;
            // read unredeemedPoints+pointBalance > 0
            canSharePostsClickCountReactionCountReactionCountReactionCountShareCountShareCountShareCountGtLong0L = userUnredeemedPointsJavaLangObjectNullCanSharePostsUnredeemedPointsStatisticsCanSharePostsPointBalanceCanSharePosts > 0;
            // read String.valueOf(statistics.clickCount)
            userStatisticsClickCountJavaLangStringClickCount = String.valueOf(userStatisticsClickCount);
            // read String.valueOf(statistics.reactionCount)
            userStatisticsReactionCountJavaLangStringClickCount = String.valueOf(userStatisticsReactionCount);
            // read String.valueOf(statistics.shareCount)
            userStatisticsShareCountJavaLangStringClickCount = String.valueOf(userStatisticsShareCount);
            if ((dirtyFlags & 0x6L) != 0) {
                if (canSharePostsClickCountReactionCountReactionCountReactionCountShareCountShareCountShareCountGtLong0L) {
                    dirtyFlags |= 0x40L;
                }
                else {
                    dirtyFlags |= 0x20L;
                }
            }

            // read unredeemedPoints+pointBalance > 0 ? View.VISIBLE : View.GONE
            canSharePostsClickCountReactionCountReactionCountReactionCountShareCountShareCountShareCountVisibilityViewGONEViewVISIBLEJavaLangObjectNullBoxJavaLangObjectNull = canSharePostsClickCountReactionCountReactionCountReactionCountShareCountShareCountShareCountGtLong0L ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        // Same 0x6 condition as the computation block, so views are written only when their values
        // were just derived.
        if ((dirtyFlags & 0x6L) != 0) {
            // The statistics card follows the sum of unredeemed points and point balance, not the
            // counts. For example, unredeemed 0 and balance 5 give 5 > 0, so the card shows, the
            // unredeemed row is GONE and the balance row is VISIBLE. Both at 0 hide the card.
            this.statisticsCard.setVisibility(canSharePostsClickCountReactionCountReactionCountReactionCountShareCountShareCountShareCountVisibilityViewGONEViewVISIBLEJavaLangObjectNullBoxJavaLangObjectNull);
            // The share-posts card follows canSharePosts directly: VISIBLE when true, GONE
            // otherwise.
            this.sharePostsCard.setVisibility(userCanSharePostsBox);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.reactionCountView, userStatisticsReactionCountJavaLangStringClickCount);
            // The impression count goes to ObjectUtils.setCount as the raw long, while the other
            // three counts are turned into strings and set as text.
            com.garlevio.android.voicestorm.util.ObjectUtils.setCount(this.impressionCountView, userStatisticsImpressionCount);
            this.unredeemedPointsRow.setVisibility(userUnredeemedPointsGtLong0LVisibilityViewGONEViewVISIBLEJavaLangObjectNullBoxJavaLangObjectNull);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.unredeemedPointsView, userUnredeemedPointsJavaLangString);
            this.pointBalanceRow.setVisibility(userPointBalanceGtLong0LVisibilityViewGONEViewVISIBLEJavaLangObjectNullBoxJavaLangObjectNull);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.pointBalanceView, userPointBalance);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.shareCountView, userStatisticsShareCountJavaLangStringClickCount);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.clickCountView, userStatisticsClickCountJavaLangStringClickCount);
        }
        // A user-only change (0x2) skips this, so the listener already on the container stays in
        // place.
        if ((dirtyFlags & 0x5L) != 0) {
            this.viewProfileContainer.setOnClickListener(profileProfileClickListenerOnClickAndroidViewViewOnClickListenerValue);
        }
    }

    @NonNull
    public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates the fragment_profile layout and casts the binding DataBindingUtil returns for
        // it.
        return (FragmentProfileBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_profile, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentProfileBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root of this layout must carry the tag "layout/fragment_profile_0". Any other tag,
        // including null, throws before any mapping happens.
        if (!"layout/fragment_profile_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentProfileBinding(bindingComponent, view);
    }
    /**
     * Reusable adapter that forwards clicks to the fragment's onMySharesClicked. withProfile
     * returns null for a null fragment, so the caller installs no listener at all.
     */
    public static class ProfileClickListener implements android.view.View.OnClickListener{
        private com.garlevio.android.voicestorm.profile.ProfileViewFragment value;
        public ProfileClickListener withProfile(com.garlevio.android.voicestorm.profile.ProfileViewFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Relies on withProfile having been given a non-null fragment; that is the only case
            // in which this instance is handed out as a listener.
            this.value.onMySharesClicked(arg0);
        }
    }
}
