package com.google.android.exoplayer2.i;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** Stand-in for ExoPlayer's Util: the user agent the player's HTTP requests carry. */
public final class w {
    /** getUserAgent */
    public static String a(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
