package com.garlevio.dsapi.v1.session.device;

import android.content.res.Resources;
import android.os.Build;

/**
 * What this build of the app and the device it runs on offer. This build is the general app: it
 * is tied to no one community (no custom app domain), has no analytics key, no on-boarding and no
 * root check, and accepts only valid SSL certificates.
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
        return false;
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
