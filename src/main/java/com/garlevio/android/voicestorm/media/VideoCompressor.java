package com.garlevio.android.voicestorm.media;

public class VideoCompressor {
}
