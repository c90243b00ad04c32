/*
 * Base activity for screens that share one data-bound layout with a collapsing toolbar, tabs and a
 * drawer kept locked closed. The constructor applies the stored locale and creates the
 * ActivityNavigator. That navigator is then driven in pairs by onCreate/onDestroy and
 * onStart/onStop. onCreate sets the theme and title before inflating the layout, then installs the
 * toolbar as the support action bar. A static list holds every instance between onCreate and
 * onDestroy, and stateSaved records whether instance state was saved since the last resume. It
 * also offers toolbar colouring, keyboard control and view width estimation.
 */
package com.garlevio.android.voicestorm.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.customlayouts.MyCollapsingToolbarLayout;
import com.garlevio.android.voicestorm.databinding.ActivityLayoutBinding;
import com.garlevio.android.voicestorm.util.LanguageUtils;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseToolbarActivity extends ApiErrorActivity {
    /**
     * Created in the constructor, so it exists before any lifecycle callback and is never replaced
     * afterwards.
     */
    private ActivityNavigator lifecycleHelper;
    protected MyCollapsingToolbarLayout collapsingToolbar;
    protected Toolbar toolbar;
    protected TabLayout tabLayout;
    /**
     * 0 means not measured yet; getScreenWidth fills it on first use and this class never clears
     * it.
     */
    protected int cachedScreenWidth;
    /**
     * Set in onSaveInstanceState and cleared in onRestoreInstanceState and onResume. MessageDialog
     * checks it to show a Toast instead of a dialog once state has been saved.
     */
    protected boolean stateSaved;
    protected ActivityLayoutBinding binding;

    /**
     * Static and shared by all subclasses: each instance adds itself at the end of onCreate and
     * removes itself in onDestroy. getActivities hands out this list itself, not a copy.
     */
    private static List<AppCompatActivity> activeActivities = new ArrayList<>();
    /**
     * Returned by nonNullBundle for every null input, so the same instance is shared by all
     * callers.
     */
    private static final Bundle EMPTY_BUNDLE = new Bundle();

    public BaseToolbarActivity() {
        // applyOverrideConfiguration only works before the activity's resources are first used,
        // which is why the locale is applied in the constructor rather than in onCreate. Below API
        // 17 the system locale stays.
        if (17 <= Build.VERSION.SDK_INT) {
            applyLocale();
        }
        lifecycleHelper = new ActivityNavigator(this);
    }

    public ActivityLayoutBinding getBinding() {
        return binding;
    }

    protected void configureAppBarScroll() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, pairing the two calls over the activity's
        // life.
        lifecycleHelper.registerFinishReceiver();
        // The theme is set before setContentView so that the layout inflates with it.
        setTheme(getThemeResId());
        int titleResId = getTitleResId();
        setTitle(titleResId);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_layout);
        // A non-null action bar here means the window theme already supplied one. This is only
        // logged, and setSupportActionBar below still runs when a toolbar is found.
        ActionBar actionBar = super.getSupportActionBar();
        if (actionBar != null) {
            Log.w(getClass().getSimpleName(), "setContentView: " + getClass()
                                                                        .getSimpleName() + " already has an actionBar: " + actionBar);
        }

        collapsingToolbar = (MyCollapsingToolbarLayout) findViewById(R.id.activity_collapsing_toolbar);
        // Depends on collapsingToolbar from the line above. Its layout params must be
        // AppBarLayout.LayoutParams, meaning the view sits directly in an AppBarLayout, or the
        // cast throws.
        configureAppBarScroll();
        toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        tabLayout = (TabLayout) findViewById(R.id.activity_tabs);
        if (toolbar == null) {
            Log.e(getClass().getSimpleName(), "setContentView: no Toolbar");
        } else {
            // applyTheme writes the scrim color into binding, so it must come after the binding is
            // created. Without a toolbar, neither the theme colors nor the support action bar are
            // set.
            applyTheme();

            setSupportActionBar(toolbar);
        }

        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        activeActivities.add(this);
    }

    @Override
    public void setTitle(int titleResId) {
        // Any id not above 0, such as a getTitleResId of 0, clears the title instead of loading a
        // string.
        if (titleResId > 0) {
            super.setTitle(getString(titleResId));
        } else {
            super.setTitle(null);
        }
    }

    @StyleRes
    public int getThemeResId() {
        return VoiceStormApp.getThemeRes();
    }

    @StringRes
    protected abstract int getTitleResId();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifecycleHelper.unregisterFinishReceiver();
        activeActivities.remove(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleHelper.startFlurrySession();
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleHelper.endFlurrySession();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Instance state is live again after resume, so fragment commits from here on no longer
        // risk state loss.
        stateSaved = false;
        if (getLifecycleHelper().showSessionExpiredDialog()) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConf) {
        super.onConfigurationChanged(newConf);
        if (17 <= Build.VERSION.SDK_INT) {
            // Only a locale that differs from LanguageUtils.getLocale triggers a reload. The
            // locale is set again from the session's language code, and LanguageUtils.reset runs
            // after it.
            if (null == newConf || newConf.locale.equals(LanguageUtils.getLocale())) {
                return;
            }

            LanguageUtils.setLocale(getBaseContext(), DsApiSession.getInstance()
                                                                  .getLanguageCode());
            LanguageUtils.reset();
        }
    }

    @TargetApi(17)
    private void applyLocale() {
        Locale locale = LanguageUtils.getLocale();
        // With no stored locale nothing is overridden. Otherwise the app-wide configuration is
        // copied and only its locale is replaced, so all other settings match the application's.
        if (locale != null) {
            Configuration configuration = new Configuration(VoiceStormApp.getInstance()
                                                       .getResources()
                                                       .getConfiguration());
            configuration.setLocale(locale);
            applyOverrideConfiguration(configuration);
        }
    }

    public void applyTheme() {
        // The server-configured primary color wins, and R.color.primary is used only when it is
        // null. The color is then stored app-wide and read back, and that read-back value is what
        // the toolbar and status bar receive.
        Integer color = DsApiConfig.getInstance()
                                   .getPrimaryColor();
        if (color == null) {
            color = ContextCompat.getColor(getContext2(), R.color.primary);
        }
        VoiceStormApp.applyPrimaryColor(color);
        color = VoiceStormApp.getPrimaryColor();
        setToolbarColor2(color);
        setStatusBarColor(color);
    }

    public void setToolbarColor2(@ColorInt Integer color) {
        // Only stored in the binding as the scrim color; tintToolbar later reads it back from
        // there.
        binding.setScrimColor(color);
    }

    public void setStatusBarColor(@ColorInt Integer color) {
        // Colouring the status bar needs API 21, so on older devices this does nothing.
        if (21 <= Build.VERSION.SDK_INT) {
            ActivityNavigator.applyStatusBarColor(this, ObjectUtils.adjustBrightness(color, 0.25f));
        }
    }

    public Callback createCallback(String targetMethodName) {
        return new ActivityCallback(targetMethodName);
    }

    public ActivityNavigator getLifecycleHelper() {
        return lifecycleHelper;
    }

    public Toolbar getToolbar() {
        // Looks the view up again while the field is null; still returns null when the layout has
        // no such view.
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        }
        return toolbar;
    }

    public TabLayout getTabLayout() {
        if (tabLayout == null) {
            tabLayout = (TabLayout) findViewById(R.id.activity_tabs);
        }
        return tabLayout;
    }

    public int getScreenWidth() {
        // A measured width of 0 leaves the cache unset, so the next call measures again.
        if (cachedScreenWidth == 0) {
            DisplayMetrics displayMetrics = ObjectUtils.getDisplayMetrics(this);
            cachedScreenWidth = displayMetrics.widthPixels;
        }
        return cachedScreenWidth;
    }

    public static List<AppCompatActivity> getActivities() {
        return activeActivities;
    }

    /**
     * Estimates a view's content width in pixels from its layout params alone, without waiting for
     * measurement. MATCH_PARENT recurses up the parents until it reaches rootView or a non-View
     * parent, where the screen width is used. A fixed width is used as-is, and WRAP_CONTENT gives
     * 0. In the first two cases the view's own horizontal padding is subtracted. Example: a
     * MATCH_PARENT view with 16px left and right padding, inside a visible parent of fixed width
     * 400 with no padding, gives 400 - 16 - 16 = 368.
     */
    public int estimateViewWidth(View targetView, View rootView) {
        if (null == targetView || View.VISIBLE != targetView.getVisibility()) {
            Log.d("HelperActivity", "estimateViewWidth: targetView is null or invisible: " + targetView);
            return getScreenWidth();
        }
        // A missing or hidden rootView is only logged. The walk then stops at the first hidden
        // ancestor or non-View parent, and both of those yield the screen width.
        if (rootView == null || View.VISIBLE != rootView.getVisibility()) {
            Log.d("HelperActivity", "estimateViewWidth: rootView is null or invisible: " + rootView);
        }
        ViewGroup.LayoutParams lp = targetView.getLayoutParams();
        // Without layout params, for example on a view not yet added to a parent, the screen width
        // is used.
        if (lp == null) {
            return getScreenWidth();
        }
        int width = 0;
        if (ViewGroup.LayoutParams.MATCH_PARENT == lp.width) {
            int parentWidth;
            if (targetView == rootView) {
                parentWidth = getScreenWidth();
            } else {
                ViewParent viewParent = targetView.getParent();
                if (viewParent instanceof View) {
                    View parentView = (ViewGroup) viewParent;
                    parentWidth = estimateViewWidth(parentView, rootView);
                } else {
                    parentWidth = getScreenWidth();
                }
            }
            width = parentWidth - targetView.getPaddingLeft() - targetView.getPaddingRight();
        } else if (ViewGroup.LayoutParams.WRAP_CONTENT != lp.width) {
            width = lp.width - targetView.getPaddingLeft() - targetView.getPaddingRight();
        }
        return width;
    }

    public void setToolbarVisibility(int visibility) {
        // Only VISIBLE shows the bar. INVISIBLE and GONE both hide the action bar and pass the
        // value on to the collapsing toolbar.
        if (visibility == View.VISIBLE) {
            getSupportActionBar().show();
            collapsingToolbar.setVisibility(View.VISIBLE);
        } else {
            getSupportActionBar().hide();
            collapsingToolbar.setVisibility(visibility);
        }
    }

    public void setContentVisibility(int visibility) {
        // Only the drop shadow under the action bar is affected.
        binding.actionBarDropShadow.setVisibility(visibility);
    }

    public void hideKeyboard(View inputView) {
        // With a null view the currently focused view is used instead; with no focus either,
        // nothing happens.
        if (inputView == null) {
            inputView = this.getCurrentFocus();
        }
        if (inputView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
    }

    public void showKeyboard(View inputView) {
        if (inputView == null) {
            inputView = this.getCurrentFocus();
        }
        if (inputView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT marks the request as not explicitly made by the user. As in
            // hideKeyboard, a null view falls back to the focused view.
            imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        stateSaved = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    public void tintMenuIcons() {
        int primaryColor = VoiceStormApp.getPrimaryColor();

        // Menu icons are tinted only on a dark primary color; on a light one they keep their own
        // color. The toolbar field is used directly, so this needs onCreate to have found the
        // toolbar.
        if (ObjectUtils.isDarkColor(primaryColor)) {
            int color = ContextCompat.getColor(this, R.color.toolbar_widget_inverse_color);
            MessageUtils.tintMenu(toolbar.getMenu(), color);
        }
    }

    public void tintToolbar() {
        // Reads the scrim color set through setToolbarColor2 rather than the app-wide primary
        // color, so this and tintMenuIcons can decide differently if the two colors differ.
        @ColorInt int color = binding.getScrimColor();

        if (ObjectUtils.isDarkColor(color)) {
            MessageUtils.tintToolbar(toolbar, getToolbarWidgetColor());
        }
    }

    public @ColorInt Integer getToolbarWidgetColor() {
        return ResourcesCompat.getColor(getResources(), R.color.toolbar_widget_inverse_color, getTheme());
    }

    public ColorStateList getToolbarWidgetColorStateList() {
        return ResourcesCompat.getColorStateList(getResources(), R.color.toolbar_widget_inverse_color, getTheme());
    }

    public Context getContext2() {
        // Returns the activity itself, the same as getContext.
        return this;
    }

    public Context getContext() {
        return this;
    }

    /**
     * Sets the system bars' visibility flags (View.SYSTEM_UI_FLAG_*); 0 shows them again.
     */
    public void setSystemUiMode(int flags) {
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    static public Bundle nonNullBundle(Bundle b) {
        return b == null ? EMPTY_BUNDLE : b;
    }
}
