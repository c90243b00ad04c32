package com.garlevio.android.voicestorm.fcm;

import android.content.Context;

/**
 * Stand-in for the push service's token handling: no push service runs here, so no token is ever
 * issued, and the app only ever asks the service for one (a null token), which does nothing.
 */
public class FCMUtils {
    public static void updateToken(Context context, String token) {
    }
}
