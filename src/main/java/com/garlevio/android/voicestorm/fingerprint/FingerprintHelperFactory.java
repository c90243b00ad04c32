package com.garlevio.android.voicestorm.fingerprint;

import android.content.Context;

public class FingerprintHelperFactory {
    public static FingerprintHelper create(Context context) {
        return new FingerprintHelper(context.getApplicationContext());
    }
}
