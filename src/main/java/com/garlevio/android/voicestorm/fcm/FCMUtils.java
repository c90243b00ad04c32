package com.garlevio.android.voicestorm.fcm;

public class FCMUtils {
}
