/*
 * Binds the main activity layout: the constructor looks up twelve views into fields once, and the
 * class keeps one nullable scrim colour variable. setScrimColor stores the colour, sets dirty bit
 * 0x1 and asks for a rebind; invalidateAll sets bit 0x2 instead. executeBindings takes and clears
 * the dirty bits under the lock. If either bit is set, it paints the colour as the collapsing
 * toolbar's content scrim and as the background of the primary frame and the toolbar. Once the
 * option-list stub has inflated, each pass also runs that stub's own binding.
 */
package com.garlevio.android.voicestorm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.customlayouts.MyCollapsingToolbarLayout;

public class ActivityLayoutBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 4 to 11 are found by id. Slots 0 to 3 come from binding tags, which the constructor
        // clears.
        sViewsWithIds.put(R.id.activity_appbar, 4);
        sViewsWithIds.put(R.id.activity_header_logo, 5);
        sViewsWithIds.put(R.id.activity_tabs, 6);
        sViewsWithIds.put(R.id.container, 7);
        sViewsWithIds.put(R.id.action_bar_drop_shadow, 8);
        sViewsWithIds.put(R.id.profile_community_option_list, 9);
        sViewsWithIds.put(R.id.activity_fullscreen_container, 10);
        sViewsWithIds.put(R.id.activity_action_button, 11);
    }

    // views
    @NonNull
    public final View actionBarDropShadow;
    @NonNull
    public final ImageButton actionButton;
    @NonNull
    public final FrameLayout fullscreenContainer;
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final MyCollapsingToolbarLayout collapsingToolbar;
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final DrawerLayout drawerLayout;
    @NonNull
    public final FrameLayout primaryFrame;
    @NonNull
    public final ImageView headerLogo;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final android.databinding.ViewStubProxy optionListStub;
    // variables
    @Nullable
    private Integer mScrimColor;
    /**
     * Starts with every bit set, so the binding reports pending work until the constructor's
     * invalidateAll replaces the value with 0x2.
     */
    private long mDirtyFlags = -1L;

    public ActivityLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Twelve slots, 0 to 11. Slot 9 is a ViewStub wrapped in a proxy, so optionListStub stays
        // usable both before and after the stub inflates.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.actionBarDropShadow = (View) bindings[8];
        this.actionButton = (ImageButton) bindings[11];
        this.fullscreenContainer = (FrameLayout) bindings[10];
        this.appBar = (AppBarLayout) bindings[4];
        this.collapsingToolbar = (MyCollapsingToolbarLayout) bindings[1];
        // Views reached through binding tags (slots 0 to 3) get their tags cleared once mapped;
        // views found by id keep their tags.
        this.collapsingToolbar.setTag(null);
        this.container = (FrameLayout) bindings[7];
        this.drawerLayout = (DrawerLayout) bindings[0];
        this.drawerLayout.setTag(null);
        this.primaryFrame = (FrameLayout) bindings[2];
        this.primaryFrame.setTag(null);
        this.headerLogo = (ImageView) bindings[5];
        this.optionListStub = new android.databinding.ViewStubProxy((ViewStub) bindings[9]);
        this.optionListStub.setContainingBinding(this);
        this.tabLayout = (TabLayout) bindings[6];
        this.toolbar = (Toolbar) bindings[3];
        this.toolbar.setTag(null);
        setRootTag(root);
        // Marks the whole layout dirty so the scrim is applied on the first pass even if
        // setScrimColor is never called; with no colour set, that pass paints colour 0.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x2 on its own is enough for every binding, because
            // executeBindings tests the mask 0x3.
            mDirtyFlags = 0x2L;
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
     * setVariable rejects every id, so this setter is the only way to supply the colour.
     */
    public void setScrimColor(@Nullable Integer ScrimColor) {
        this.mScrimColor = ScrimColor;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies property listeners with id 2 before scheduling the rebind; the views themselves
        // change later, in executeBindings.
        notifyPropertyChanged(2);
        super.requestRebind();
    }
        @Nullable
    public Integer getScrimColor() {
        return mScrimColor;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, so no variable is accepted through this generic path.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor reserves no observable slots, so no field change can arrive here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock means a setter running during this pass sets
            // fresh bits and schedules another pass instead of having its change lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field declarations
        android.graphics.drawable.Drawable scrimColorGetValueAPICOLLAPSING_TOOLBAR = null;
        // Null unboxes to 0, so after setScrimColor(null) and a rebind all three views get a
        // drawable of colour 0.
        int scrimColor = mScrimColor != null ? mScrimColor : 0;
        android.graphics.drawable.Drawable scrimColorGetValueAPIToolbar = null;
        android.graphics.drawable.Drawable scrimColorGetValueAPI = null;

        // Runs when the colour changed (0x1) or everything was invalidated (0x2); with neither bit
        // set, the views keep what they had.
        if ((dirtyFlags & 0x3L) != 0) {
            // convert scrimColor to a drawable
            scrimColorGetValueAPICOLLAPSING_TOOLBAR = Converters.convertColorToDrawable(scrimColor);
            // convert scrimColor to a drawable
            scrimColorGetValueAPIToolbar = Converters.convertColorToDrawable(scrimColor);
            // convert scrimColor to a drawable
            scrimColorGetValueAPI = Converters.convertColorToDrawable(scrimColor);

            // Each view gets its own drawable from a separate conversion instead of all three
            // sharing one instance.
            this.collapsingToolbar.setContentScrim(scrimColorGetValueAPICOLLAPSING_TOOLBAR);
            ViewBindingAdapter.setBackground(this.primaryFrame, scrimColorGetValueAPIToolbar);
            ViewBindingAdapter.setBackground(this.toolbar, scrimColorGetValueAPI);
        }
        // The stub's binding is null until the stub inflates, and this step is skipped until then.
        // After inflation it runs on every pass, whatever the dirty bits.
        if (this.optionListStub.getBinding() != null) {
            executeBindingsOn(this.optionListStub.getBinding());
        }
    }
    @NonNull
    public static ActivityLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // check if the tag is correct
        if (!"layout/activity_layout_0".equals(view.getTag())) {
            // A view whose tag isn't this layout's marker string, including one with a null tag,
            // is rejected with the tag in the message.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityLayoutBinding(bindingComponent, view);
    }
}
