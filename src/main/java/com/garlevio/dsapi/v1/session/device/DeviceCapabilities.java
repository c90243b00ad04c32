package com.garlevio.dsapi.v1.session.device;

import android.content.res.Resources;
import android.os.Build;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.VoiceStormApp;

/**
 * What this build of the app and the device it runs on offer. This build is the general app: it
 * is tied to no one community (no custom app domain), has no analytics key and no root check, and
 * accepts only valid SSL certificates. Whether it shows on-boarding before the first log-in is the
 * build's setting onboarding_enabled (res/values/build.xml).
 */
public class DeviceCapabilities {

    public static String getCustomAppDomain() {
        return null;
    }

    public static boolean allowsInsecureSsl() {
        return false;
    }

    public static String getFlurryApiKey() {
        return null;
    }

    public static boolean isOnboardingEnabled() {
        return VoiceStormApp.getInstance().getResources().getBoolean(R.bool.onboarding_enabled);
    }

    public static boolean isRootCheckEnabled() {
        return false;
    }

    public static String getDeviceType() {
        return "Android";
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceOs() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static int getDisplayWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
