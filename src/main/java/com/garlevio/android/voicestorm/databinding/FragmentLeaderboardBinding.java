/*
 * Binds the leaderboard screen: a swipe-refresh container holding a root layout with a list and an
 * included item row. Setters store the search query, user and adapter and set their own dirty
 * bits; executeBindings pushes user and query into the included row and sets the adapter on the
 * list. On a full rebind it also sets the row's points and adds list dividers. The included row is
 * a child binding: invalidateAll and hasPendingBindings cascade into it, its changes arrive
 * through onFieldChange, and each pass ends by flushing it with executeBindingsOn.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.ViewUtils;
import com.garlevio.android.voicestorm.leaderboard.LeaderboardFragment;
import com.garlevio.android.voicestorm.leaderboard.LeaderboardFragment.RankingAdapter;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardUser;

public class FragmentLeaderboardBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @Nullable
    public final LeaderboardItemBinding leaderboardItem;
    @NonNull
    public final RecyclerView leaderboardList;
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;
    @NonNull
    private final LinearLayout rootLayout;
    @Nullable
    private String mSearchQuery;
    @Nullable
    private LeaderboardFragment mHandler;
    @Nullable
    private DsApiLeaderboardUser mUser;
    @Nullable
    private RankingAdapter mAdapter;
    /**
     * Bits: 1 included row changed, 2 search query, 8 user, 16 adapter, 32 full rebind; the masks
     * in executeBindings pair each setter bit with 32.
     */
    private long mDirtyFlags = -1;

    static {
        // Four slots; the layout in slot 1 includes item_leaderboard, whose binding lands in slot
        // 3.
        sIncludes = new IncludedLayouts(4);
        sIncludes.setIncludes(1, new String[]{"item_leaderboard"}, new int[]{3}, new int[]{R.layout.item_leaderboard});
        sViewsWithIds = null;
    }

    public FragmentLeaderboardBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 reserves one observed local field, id 0, which onFieldChange maps to the included
        // row.
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.leaderboardItem = (LeaderboardItemBinding) bindings[3];
        // Registering the child binding routes its rebind requests through this binding.
        setContainedBinding(this.leaderboardItem);
        this.leaderboardList = (RecyclerView) bindings[2];
        this.leaderboardList.setTag(null);
        this.rootLayout = (LinearLayout) bindings[1];
        this.rootLayout.setTag(null);
        this.swipeRefresh = (SwipeRefreshLayout) bindings[0];
        this.swipeRefresh.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 32;
        }
        // Cascades so the child rebinds fully too when this pass flushes it.
        this.leaderboardItem.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending for the whole screen.
        if (this.leaderboardItem.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public void setSearchQuery(@Nullable String searchQuery) {
        this.mSearchQuery = searchQuery;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(43);
        super.requestRebind();
    }

    /**
     * Stores the handler only; it sets no dirty bit and requests no rebind.
     */
    public void setHandler(@Nullable LeaderboardFragment handler) {
        this.mHandler = handler;
    }

    public void setUser(@Nullable DsApiLeaderboardUser user) {
        this.mUser = user;
        synchronized (this) {
            this.mDirtyFlags |= 8;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }

    public void setAdapter(@Nullable RankingAdapter adapter) {
        this.mAdapter = adapter;
        synchronized (this) {
            this.mDirtyFlags |= 16;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    @Nullable
    public RankingAdapter getAdapter() {
        return this.mAdapter;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeLeaderboardItem((LeaderboardItemBinding) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeLeaderboardItem(LeaderboardItemBinding LeaderboardItem, int fieldId) {
        // Only field id 0, the catch-all for any property, marks bit 1; other field ids are
        // ignored and return false.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String searchQuery = this.mSearchQuery;
        DsApiLeaderboardUser user = this.mUser;
        RankingAdapter adapter = this.mAdapter;
        // Mask 40 is bit 8 or 32: the user changed or a full rebind.
        if ((dirtyFlags & 40) != 0) {
            this.leaderboardItem.setUser(user);
        }
        if ((dirtyFlags & 34) != 0) {
            // The search query fills the row's user name; mask 34 is bit 2 or 32.
            this.leaderboardItem.setUserName(searchQuery);
        }
        if ((dirtyFlags & 32) != 0) {
            // Runs only on a full rebind: the row's points receive a colour value resolved from
            // the root's resources, and the list gets dividers.
            this.leaderboardItem.setPoints(Integer.valueOf(getColorFromResource(getRoot(), R.color.app_bg_outer)));
            ViewUtils.addDividers(this.leaderboardList, true);
        }
        if ((dirtyFlags & 48) != 0) {
            // Mask 48 is bit 16 or 32; a null adapter is passed through as is.
            this.leaderboardList.setAdapter(adapter);
        }
        // Flushes the child now, after its setters above, so its views reflect those values within
        // this same pass.
        executeBindingsOn(this.leaderboardItem);
    }

    @NonNull
    public static FragmentLeaderboardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentLeaderboardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates the layout through DataBindingUtil, which returns this binding for the layout's
        // tagged root.
        return (FragmentLeaderboardBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_leaderboard, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentLeaderboardBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if ("layout/fragment_leaderboard_0".equals(view.getTag())) {
            return new FragmentLeaderboardBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
