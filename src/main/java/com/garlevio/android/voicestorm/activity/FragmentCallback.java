/*
 * Directs a named callback at a support fragment instead of the activity. attachFragment saves a
 * fragment-manager reference to the fragment in a Bundle, and that Bundle is parceled after the
 * base fields. On invoke, the activity's support FragmentManager resolves the Bundle back to the
 * live fragment instance before the reflective call runs. If no fragment was attached, or it can
 * no longer be resolved, invoking logs the problem and returns false.
 */
package com.garlevio.android.voicestorm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

@SuppressWarnings("unused")
public class FragmentCallback extends Callback {
    private static final String TAG = FragmentCallback.class.getSimpleName();

    private Bundle fragmentState;

    public FragmentCallback(String callbackMethodName) {
        super(callbackMethodName);
    }

    public static FragmentCallback create(String callbackMethodName) {
        return new FragmentCallback(callbackMethodName);
    }

    public FragmentCallback(String callbackMethodName, Fragment fragment) {
        super(callbackMethodName);
        attachFragment(fragment);
    }

    public FragmentCallback attachFragment(Fragment fragment) {
        fragmentState = new Bundle();
        // The fragment's own manager is used, so the fragment must be attached when this runs. A
        // later getFragment resolves the saved key to whichever instance that manager then holds.
        fragment.getFragmentManager().putFragment(fragmentState, "FRAGMENT", fragment);
        return this;
    }

    /**
     * Routes the base setter through withArgs so both return this same instance. withArgs only
     * narrows the return type for chaining.
     */
    @Override
    public Callback setArgs(Object[] moreArgs) {
        return withArgs(moreArgs);
    }

    public FragmentCallback withArgs(Object... moreArgs) {
        return (FragmentCallback) super.setArgs(moreArgs);
    }

    @Override
    public boolean invoke(Activity activity, Object... args) {
        // This cast requires an AppCompatActivity; any other Activity throws ClassCastException
        // here instead of returning false.
        FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
        return invokeWithManager(fragmentManager, args);
    }

    public boolean invokeWithManager(FragmentManager fragmentManager, Object... args) {
        boolean success = false;
        if (fragmentManager == null) {
            Log.w(TAG, "invoke: no FragmentManager: " + toString());
        } else if (fragmentState == null) {
            Log.w(TAG, "invoke: no fragment: " + toString());
        } else {
            Fragment fragment;
            try {
                // getFragment throws IllegalStateException when the saved key names a fragment the
                // manager no longer has. That case is logged and reported as false.
                fragment = fragmentManager.getFragment(fragmentState, "FRAGMENT");
            } catch (IllegalStateException e) {
                Log.e(TAG, "IllegalStateException: " + toString(), e);
                return success;
            }
            if (fragment == null) {
                Log.w(TAG, "invoke: no fragment: " + toString());
            } else {
                success = invoke(fragment, args);
            }
        }
        return success;
    }

    @Override
    public String toString() {
        return TAG + ": " + getName();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeBundle(fragmentState);
    }

    public static final Creator<FragmentCallback> CREATOR = new Creator<FragmentCallback>() {

        @Override
        public FragmentCallback createFromParcel(Parcel source) {
            return new FragmentCallback(source);
        }

        @Override
        public FragmentCallback[] newArray(int size) {
            return new FragmentCallback[size];
        }
    };

    private FragmentCallback(Parcel source) {
        super(source);
        this.fragmentState = source.readBundle();
    }
}
