package com.garlevio.android.voicestorm.fcm;

import android.app.Activity;

import com.garlevio.android.voicestorm.activity.FragmentCallback;

/**
 * Stand-in for registering the device's push token with the community: no push service runs here,
 * so there is never a token (see FCMUtils) and nothing to register. registerDevice returns false,
 * which tells the caller that no callback will come; the log-in then goes on without push.
 */
public class FcmRegistrar {
    public static boolean registerDevice(Activity activity, FragmentCallback callback) {
        return false;
    }
}
