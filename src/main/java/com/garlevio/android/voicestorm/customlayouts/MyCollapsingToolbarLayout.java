/*
 * Listens to its parent AppBarLayout's offset while attached to the window and derives a collapse
 * fraction from it. That fraction fades the header views and flips the collapsed flag. updateLogo
 * pushes the logo to the Toolbar children only when that flag changes or a new logo is set. A
 * parent that is not an AppBarLayout gives no offsets, so the header stays opaque and the logo
 * stays hidden.
 */
package com.garlevio.android.voicestorm.customlayouts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

/**
 * A CollapsingToolbarLayout whose header views fade out as the app bar collapses. A logo that is
 * set shows in the toolbar only once the bar is fully collapsed and the header is gone.
 */
public class MyCollapsingToolbarLayout extends CollapsingToolbarLayout implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Starts empty so onOffsetChanged can loop before setHeaderViews is called.
     */
    private View[] headerViews = new View[0];
    private Drawable logo;
    /**
     * Starts false, so no logo shows until an offset reports full collapse.
     */
    private boolean collapsed;

    public MyCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeaderViews(View... views) {
        // The array is kept as passed; null entries in it are skipped when fading.
        headerViews = views;
    }

    public void setTitleColor(@ColorInt int color) {
        setExpandedTitleColor(color);
        setCollapsedTitleTextColor(color);
    }

    public void setLogo(Drawable logo) {
        this.logo = logo;
        updateLogo();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        // Only a direct AppBarLayout parent drives the fade; the matching removal happens on
        // detach, before super runs.
        if (parent instanceof AppBarLayout) {
            ((AppBarLayout) parent).addOnOffsetChangedListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ViewParent parent = getParent();
        if (parent instanceof AppBarLayout) {
            ((AppBarLayout) parent).removeOnOffsetChangedListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int range = appBarLayout.getTotalScrollRange();
        // 0 when fully expanded, 1 when fully collapsed. A bar that cannot scroll counts as
        // expanded.
        float fraction = range > 0 ? Math.min(1f, -verticalOffset / (float) range) : 0f;
        for (View view : headerViews) {
            if (view != null) {
                // Example: scroll range 200 and offset -50 give fraction 0.25, so each header view
                // gets alpha 0.75.
                view.setAlpha(1f - fraction);
            }
        }
        boolean nowCollapsed = fraction >= 1f;
        // The toolbars are updated only when the state flips, not on every scroll step.
        if (nowCollapsed != collapsed) {
            collapsed = nowCollapsed;
            updateLogo();
        }
    }

    private void updateLogo() {
        // Each direct Toolbar child gets the logo while collapsed and a null logo otherwise.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Toolbar) {
                ((Toolbar) getChildAt(i)).setLogo(collapsed ? logo : null);
            }
        }
    }
}
