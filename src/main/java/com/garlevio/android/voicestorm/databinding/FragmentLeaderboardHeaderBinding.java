/*
 * Binds a header that shows up to three leaderboard entries, each an included ranking layout with
 * its own child binding. executeBindings reads a rank, an accent colour and a leader list,
 * resolves a background colour and one user per slot, and pushes them into the three children. On
 * a full rebind it also sets each child's elevation and corner radius from dimension resources.
 * Children are invalidated, checked for pending work and flushed in the same first, second, third
 * order.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.ViewUtils;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardUser;

import java.util.List;

public class FragmentLeaderboardHeaderBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @Nullable
    private final LeaderboardHeaderRankingBinding secondLeader;
    @NonNull
    private final LinearLayout rootLayout;
    @Nullable
    private final LeaderboardHeaderRankingBinding firstLeader;
    @Nullable
    private final LeaderboardHeaderRankingBinding thirdLeader;
    @Nullable
    private Integer mRank;
    @Nullable
    private Integer mAccentColor;
    @Nullable
    private List<DsApiLeaderboardUser> mLeaders;
    /**
     * Bits: 1 rank, 2 accent colour, 4 leaders, 8 full rebind; 16 and 32 are set during a pass to
     * record whether the accent colour is non-null or null.
     */
    private long mDirtyFlags = -1;

    static {
        sIncludes = new IncludedLayouts(4);
        // All three includes sit in the root layout at slot 0 and fill slots 1 to 3.
        sIncludes.setIncludes(0, new String[]{"leaderboard_header_ranking", "leaderboard_header_ranking", "leaderboard_header_ranking"}, new int[]{1, 2, 3}, new int[]{R.layout.leaderboard_header_ranking, R.layout.leaderboard_header_ranking, R.layout.leaderboard_header_ranking});
        sViewsWithIds = null;
    }

    public FragmentLeaderboardHeaderBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observed local fields, so the children are not watched through onFieldChange.
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.firstLeader = (LeaderboardHeaderRankingBinding) bindings[1];
        setContainedBinding(this.firstLeader);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.secondLeader = (LeaderboardHeaderRankingBinding) bindings[2];
        setContainedBinding(this.secondLeader);
        this.thirdLeader = (LeaderboardHeaderRankingBinding) bindings[3];
        setContainedBinding(this.thirdLeader);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 8;
        }
        // Each child is invalidated so its own pass rebinds everything once this header flushes
        // it.
        this.firstLeader.invalidateAll();
        this.secondLeader.invalidateAll();
        this.thirdLeader.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.firstLeader.hasPendingBindings()) {
            return true;
        }
        if (this.secondLeader.hasPendingBindings()) {
            return true;
        }
        if (this.thirdLeader.hasPendingBindings()) {
            return true;
        }
        return false;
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
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        DsApiLeaderboardUser firstLeaderUser = null;
        Integer rank = this.mRank;
        Integer accentColor = this.mAccentColor;
        List<DsApiLeaderboardUser> leaders = this.mLeaders;
        int accentColorJavaLangObjectNull = 0;
        // Mask 10 is bit 2 or 8: accent colour changed or full rebind.
        if ((10 & dirtyFlags) != 0) {
            if (accentColor == null) {
                accentColorJavaLangObjectNull = 1;
            } else {
                accentColorJavaLangObjectNull = 0;
            }
            if ((10 & dirtyFlags) != 0) {
                if (accentColorJavaLangObjectNull != 0) {
                    dirtyFlags |= 32;
                } else {
                    dirtyFlags |= 16;
                }
            }
        }
        DsApiLeaderboardUser secondLeaderUser;
        DsApiLeaderboardUser thirdLeaderUser;
        boolean hasLeaders;
        // Mask 12 is bit 4 or 8. The list order is remapped: with leaders [A, B, C], firstLeader
        // shows B, secondLeader shows A and thirdLeader shows C.
        if ((12 & dirtyFlags) != 0) {
            if (leaders != null) {
                firstLeaderUser = getFromList(leaders, 1);
                // getFromList yields null for an index past the end, so a two-entry list leaves
                // thirdLeader's user null.
                thirdLeaderUser = getFromList(leaders, 2);
                secondLeaderUser = getFromList(leaders, 0);
            } else {
                // A null list leaves all three users null; firstLeaderUser keeps its initial null.
                thirdLeaderUser = null;
                secondLeaderUser = null;
            }
            // A non-null list counts as having leaders even when it is empty.
            hasLeaders = leaders != null;
        } else {
            firstLeaderUser = null;
            hasLeaders = false;
            thirdLeaderUser = null;
            secondLeaderUser = null;
        }
        int backgroundColor;
        if ((dirtyFlags & 16) != 0) {
            // Bit 16 is set only for a non-null accent colour, so this unbox never meets null.
            backgroundColor = DynamicUtil.safeUnbox(accentColor);
        } else {
            backgroundColor = 0;
        }
        // Example: accent 0xFF112233 gives that colour to all three children; a null accent uses
        // primary_app_bar_bg_light from the root's resources.
        if ((10 & dirtyFlags) != 0) {
            if (accentColorJavaLangObjectNull != 0) {
                backgroundColor = getColorFromResource(getRoot(), R.color.primary_app_bar_bg_light);
            }
        } else {
            backgroundColor = 0;
        }
        if ((12 & dirtyFlags) != 0) {
            this.firstLeader.setUser(firstLeaderUser);
            // hasLeaders is handed to ViewUtils.setVisible for the root layout.
            ViewUtils.setVisible(this.rootLayout, hasLeaders);
            this.secondLeader.setUser(secondLeaderUser);
            this.thirdLeader.setUser(thirdLeaderUser);
        }
        if ((8 & dirtyFlags) != 0) {
            this.firstLeader.setElevation(0.33f);
            // secondLeader, which shows list index 0, gets leaderboard_leader_picture_size as its
            // radius; the other two get leaderboard_header_picture_size.
            this.firstLeader.setCornerRadius(getRoot().getResources().getDimension(R.dimen.leaderboard_header_picture_size));
            this.secondLeader.setElevation(0.33f);
            this.secondLeader.setCornerRadius(getRoot().getResources().getDimension(R.dimen.leaderboard_leader_picture_size));
            this.thirdLeader.setElevation(0.33f);
            this.thirdLeader.setCornerRadius(getRoot().getResources().getDimension(R.dimen.leaderboard_header_picture_size));
        }
        if ((10 & dirtyFlags) != 0) {
            this.firstLeader.setBackgroundColor(Integer.valueOf(backgroundColor));
            this.secondLeader.setBackgroundColor(Integer.valueOf(backgroundColor));
            this.thirdLeader.setBackgroundColor(Integer.valueOf(backgroundColor));
        }
        if ((dirtyFlags & 9) != 0) {
            // Mask 9 is bit 1 or 8; the rank value is passed as is to each child's setTextColor.
            this.firstLeader.setTextColor(rank);
            this.secondLeader.setTextColor(rank);
            this.thirdLeader.setTextColor(rank);
        }
        // Children are flushed last so their views reflect the values set above in this pass.
        executeBindingsOn(this.firstLeader);
        executeBindingsOn(this.secondLeader);
        executeBindingsOn(this.thirdLeader);
    }

    @NonNull
    public static FragmentLeaderboardHeaderBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if ("layout/fragment_leaderboard_header_0".equals(view.getTag())) {
            return new FragmentLeaderboardHeaderBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
