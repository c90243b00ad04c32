/*
 * Base fragment that turns options-menu and start/stop callbacks into a two-state shown/hidden
 * flag. It calls onBecameVisible or onBecameHidden only when that flag actually changes. The
 * menu-driven transitions happen only for fragments that called enableOptionsMenu, because the
 * framework sends menu callbacks only then. It also reaches into the hosting BaseToolbarActivity
 * for error handling, the layout binding and the navigator. Static helpers read arguments and enum
 * values out of a Bundle.
 */
package com.garlevio.android.voicestorm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;

import com.garlevio.android.voicestorm.databinding.ActivityLayoutBinding;
import com.garlevio.dsapi.v1.DsApiError;

/**
 * Tracks a shown/hidden state from options-menu and start/stop events and reports changes through
 * onBecameVisible and onBecameHidden. hostActivity stays null when the host is not a BaseToolbarActivity.
 */
public abstract class BaseFragment extends Fragment {
    protected BaseToolbarActivity hostActivity;
    // 1 = shown, 2 = hidden
    private int lifecycleState = 2;
    /**
     * Starts false and changes only through setUserVisibleHint, so onStart marks the fragment
     * shown only after setUserVisibleHint(true) has been called.
     */
    private boolean userVisible;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity instanceof BaseToolbarActivity ? (BaseToolbarActivity) activity : null;
    }

    @Override
    public void onDetach() {
        // The host is cleared before the hidden transition, so an onBecameHidden override
        // triggered from here sees hostActivity as null.
        hostActivity = null;
        setLifecycleState(2);
        super.onDetach();
    }

    protected void enableOptionsMenu() {
        this.setHasOptionsMenu(true);
    }

    /**
     * The field is updated before the callback runs, so isVisibleState already reports the new
     * state inside onBecameVisible or onBecameHidden. Leaving state 1 always fires onBecameHidden
     * and leaving state 2 always fires onBecameVisible. A call with the current state does
     * nothing, so repeated menu or start/stop events fire no extra callbacks.
     */
    private void setLifecycleState(int newState) {
        if (lifecycleState != newState) {
            switch (lifecycleState) {
                case 1:
                    lifecycleState = newState;
                    onBecameHidden();
                    break;
                case 2:
                    lifecycleState = newState;
                    onBecameVisible();
                    break;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    @Override
    public boolean getUserVisibleHint() {
        // The superclass value is read but ignored; only the locally stored flag is returned.
        super.getUserVisibleHint();
        return userVisible;
    }

    public final boolean isVisibleState() {
        return lifecycleState == 1;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        setLifecycleState(1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        setLifecycleState(2);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getUserVisibleHint()) {
            setLifecycleState(1);
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        setLifecycleState(2);
    }

    /**
     * Uses the host found through getActivity on each call, not the cached hostActivity field.
     */
    public boolean handleApiError(boolean ignoreAuthError, String overrideMsg, Callback authCallback, DsApiError... errors) {
        return getHostActivity().handleApiErrors(ignoreAuthError, overrideMsg, authCallback, errors);
    }

    /**
     * Passes the defaults: auth errors are not ignored, there is no override message and there is
     * no auth callback.
     */
    protected boolean handleApiErrors(DsApiError... errors) {
        return handleApiError(false, null, null, errors);
    }

    protected void onBecameVisible() {

    }

    protected void onBecameHidden() {

    }

    public ActivityNavigator getLifecycleHelper() {
        return hostActivity.getLifecycleHelper();
    }

    public ActivityLayoutBinding getBinding() {
        // Null whenever the fragment is not attached to a BaseToolbarActivity.
        return hostActivity != null ? hostActivity.getBinding() : null;
    }

    public static FragmentCallback createCallback(String targetMethodName, Fragment host) {
        return new FragmentCallback(targetMethodName, host);
    }

    public FragmentCallback createCallback(String targetMethodName) {
        return createCallback(targetMethodName, this);
    }

    public static Bundle getArgumentsOrEmpty(Fragment host) {
        // A null host gives null. A host without arguments gets the single shared empty Bundle
        // from nonNullBundle, so callers should treat the result as read-only.
        return host != null ? BaseToolbarActivity.nonNullBundle(host.getArguments()) : null;
    }

    public Bundle getOwnArguments() {
        return getArgumentsOrEmpty(this);
    }

    public static <T extends Enum<T>> T getEnumArgument(Class<T> enumClazz, Bundle args, String paramName) {
        // args must not be null. A missing key reads as null, which parseEnum turns into a null
        // result.
        return BaseFragment.parseEnum(enumClazz, args.getString(paramName));
    }

    public static <T extends Enum<T>> T parseEnum(Class<T> enumClazz, String value) {
        T val = null;
        // Null or empty input returns null without calling valueOf. Matching is by exact constant
        // name, so for an enum with a constant RED, "RED" gives RED while "red" gives null.
        if (!TextUtils.isEmpty(value)) {
            try {
                val = Enum.valueOf(enumClazz, value);
            } catch (IllegalArgumentException e) {
                // unknown constant name yields null
            }
        }
        return val;
    }


    public BaseToolbarActivity getHostActivity() {
        // Looked up on each call rather than taken from hostActivity; both are null when the
        // activity is not a BaseToolbarActivity.
        return getActivity() instanceof BaseToolbarActivity ? (BaseToolbarActivity) getActivity() : null;
    }
}
