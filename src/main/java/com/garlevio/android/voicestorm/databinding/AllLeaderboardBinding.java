/*
 * Binds one leaderboard row from three variables: the leaderboard, the user's member entry in it,
 * and the fragment that receives clicks. Each setter stores its value, sets its own dirty bit (0x1
 * leaderboard, 0x2 listener, 0x4 member) and asks for a rebind, and invalidateAll sets 0x8. On
 * every pass, whichever bits are set, executeBindings rewrites all views. It sets the root tag,
 * the name and the rank and points, then routes clicks to onLeaderboardClick with the root view.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.ViewUtils;
import com.garlevio.android.voicestorm.leaderboard.AllLeaderboardsFragment;
import com.garlevio.dsapi.v1.type.DsApiLeaderboard;
import com.garlevio.dsapi.v1.type.DsApiUserLeaderboardMember;

/**
 * One leaderboard row: its name and the user's rank and points in it. A click goes to the
 * listener with the leaderboard as the row's tag.
 */
public class AllLeaderboardBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slots 1 to 3 hold the name, rank and points views; slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.name_view, 1);
        sViewsWithIds.put(R.id.rank_view, 2);
        sViewsWithIds.put(R.id.points_view, 3);
    }

    @NonNull
    public final TextView nameView;
    @NonNull
    public final TextView rankView;
    @NonNull
    public final TextView pointsView;
    // views
    @NonNull
    private final LinearLayout rootLayout;
    // variables
    @Nullable
    private DsApiLeaderboard mLeaderboard;
    @Nullable
    private AllLeaderboardsFragment mListener;
    @Nullable
    private DsApiUserLeaderboardMember mUserMember;
    /**
     * One bit per variable plus 0x8 for a full refresh; the value stays -1 until the constructor's
     * invalidateAll runs.
     */
    private long mDirtyFlags = -1L;

    public AllLeaderboardBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the layout tag that bind checks; executeBindings later reuses this same tag slot
        // for the leaderboard.
        this.rootLayout.setTag(null);
        this.nameView = (TextView) bindings[1];
        this.rankView = (TextView) bindings[2];
        this.pointsView = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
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

    /**
     * Setting a variable only schedules a pass; the row keeps its old values until executeBindings
     * runs.
     */
    public void setLeaderboard(@Nullable DsApiLeaderboard leaderboard) {
        this.mLeaderboard = leaderboard;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    public void setListener(@Nullable AllLeaderboardsFragment listener) {
        this.mListener = listener;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    public void setUserMember(@Nullable DsApiUserLeaderboardMember userMember) {
        this.mUserMember = userMember;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        super.requestRebind();
    }

    /**
     * Refuses every id; the three typed setters are the only way to supply variables.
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
        // The flags taken here are not consulted below, so any pass, whatever triggered it,
        // rebinds all three variables.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final DsApiLeaderboard leaderboard = mLeaderboard;
        final AllLeaderboardsFragment listener = mListener;
        final DsApiUserLeaderboardMember userMember = mUserMember;
        // The tag carries the row's leaderboard to whoever receives the clicked view; it is null
        // while no leaderboard is set.
        this.rootLayout.setTag(leaderboard);
        // A null leaderboard gives the name view null text.
        this.nameView.setText(leaderboard != null ? leaderboard.name : null);
        // Without a member, both rank and points get null. With one, for example rank 3 and points
        // 120, they receive "3" and "120".
        ViewUtils.setTextOrHide(this.rankView, userMember != null ? String.valueOf(userMember.rank) : null);
        ViewUtils.setTextOrHide(this.pointsView, userMember != null ? String.valueOf(userMember.points) : null);
        // Captures the listener of this pass, so a later setListener takes effect only on the next
        // pass, and a null listener removes the click handler.
        this.rootLayout.setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLeaderboardClick(v);
            }
        });
    }

    @NonNull
    public static AllLeaderboardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AllLeaderboardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<AllLeaderboardBinding>inflate(inflater, R.layout.item_all_leaderboard, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static AllLeaderboardBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view still carrying this layout's tag can be wrapped; any other view throws.
        if (!"layout/item_all_leaderboard_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AllLeaderboardBinding(bindingComponent, view);
    }
}
