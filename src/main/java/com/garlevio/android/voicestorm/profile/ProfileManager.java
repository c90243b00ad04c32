package com.garlevio.android.voicestorm.profile;

public class ProfileManager {
}
