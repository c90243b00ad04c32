package com.garlevio.android.voicestorm.fcm;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Stand-in for the push service's token handling: no push service runs here, so no token is ever
 * issued. updateToken keeps a token it is handed, and a null token (ask the service) leaves the
 * stored one, so getToken stays null on this machine.
 */
public class FCMUtils {
    private static final String PREF_TOKEN = "com.garlevio.android.voicestorm.PushToken";

    public static void updateToken(Context context, String token) {
        if (!TextUtils.isEmpty(token)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_TOKEN, token).apply();
        }
    }

    public static String getToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_TOKEN, null);
    }
}
