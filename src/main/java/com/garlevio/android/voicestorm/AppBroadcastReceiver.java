package com.garlevio.android.voicestorm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives app-local broadcasts that carry a TargetCallback (in EXTRA_CALLBACK) and dispatches it
 * to the listeners registered with the app, so code without a screen at hand can call back into
 * whichever screen is listening.
 */
public class AppBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.garlevio.android.voicestorm.ACTION_CALLBACK";
    public static final String EXTRA_CALLBACK = "com.garlevio.android.voicestorm.Callback";

    @Override
    public void onReceive(Context context, Intent intent) {
        TargetCallback callback = intent.getParcelableExtra(EXTRA_CALLBACK);
        if (callback != null) {
            callback.dispatchTo(VoiceStormApp.getInstance().getCallbackRegistry());
        }
    }
}
