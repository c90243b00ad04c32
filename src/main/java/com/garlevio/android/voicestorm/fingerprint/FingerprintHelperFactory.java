package com.garlevio.android.voicestorm.fingerprint;

public class FingerprintHelperFactory {
}
