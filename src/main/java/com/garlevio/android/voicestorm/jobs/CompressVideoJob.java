/*
 * Runs a video compression as a queued background job and reports the outcome through a registered
 * callback. onRun configures a compressor with the caller's source, output file, size limit and
 * bitrate, plus a fixed 30 fps and a key frame interval of 5. It then runs the compressor and
 * calls notifyCallback with either no error or the failure message.
 */
package com.garlevio.android.voicestorm.jobs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.garlevio.android.voicestorm.TargetCallback;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.media.MediaMetadata;
import com.garlevio.android.voicestorm.media.MediaSource;
import com.garlevio.android.voicestorm.media.VideoCompressor;
import com.garlevio.android.voicestorm.media.VideoCompressor.CompressionProgressListener;
import com.garlevio.android.voicestorm.util.DateFormatter;

import java.io.File;

public class CompressVideoJob extends Job {
  private MediaSource source;
  private File file;
  private final int maxWidth;
  private final int maxHeight;
  private int bitrate;
  private TargetCallback callback;
  private CompressionProgressListener progressListener;

  public CompressVideoJob(MediaSource source, File file, int maxWidth, int maxHeight, int bitrate, TargetCallback callback, CompressionProgressListener progressListener) {
    // Queued with priority 10.
    super(new Params(10));
    this.source = source;
    this.file = file;
    this.maxWidth = maxWidth;
    this.maxHeight = maxHeight;
    this.bitrate = bitrate;
    this.callback = callback;
    this.progressListener = progressListener;
  }

  @Override
  public void onAdded() {
  }

  @Override
  public void onRun() {
    VideoCompressor compressor = new VideoCompressor();
    compressor.setSource(source);
    compressor.setOutputFile(file);
    compressor.setFlag(false);
    compressor.setMaxSize(maxWidth, maxHeight);
    compressor.setBitrate(bitrate);
    compressor.setFrameRate(30);
    compressor.setKeyFrameInterval(5);
    if (progressListener != null) {
      compressor.setProgressListener(progressListener);
    }
    // Every Throwable from compression is caught here, so failures reach the callback as a message
    // rather than escaping from onRun.
    try {
      long startTime = System.currentTimeMillis();
      compressor.compress();
      // A zero-length output file is deleted; a non-empty one has its metadata logged before
      // success is reported.
      if (file.exists()) {
        if (0 < file.length()) {
          Log.d("CompressVideoJob", "onRun: " + MediaMetadata.forSource(MediaSource.fromFile(file)));
        } else {
          file.delete();
        }
      }
      Log.d("CompressVideoJob", "onRun: compression completed successfully in " + DateFormatter.formatDuration(System.currentTimeMillis() - startTime));
      notifyCallback(null);
    } catch (Throwable t) {
      Log.e("CompressVideoJob", "onRun: compression failed for video: " + source, t);
      // On failure the partial output is deleted and the file field is cleared, so the callback
      // receives a null file along with the error message.
      file.delete();
      file = null;
      notifyCallback(t.getMessage());
    }
  }

  @Override
  protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
    return null;
  }

  @Override
  protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
    Log.d("CompressVideoJob", "onCancel: cancelReason: " + cancelReason + ", throwable: " + throwable);
  }

  /**
   * Looks up the callback in the app's callback registry and passes it the source, the file and
   * the error message, which is null on success. If invokeOn returns false, that is only logged.
   */
  private void notifyCallback(String errorMessage) {
    if (callback != null) {
      if (!callback.invokeOn(VoiceStormApp.getInstance().getCallbackRegistry(), new Object[]{source, file, errorMessage})) {
        Log.d("CompressVideoJob", "onCompressVideoComplete: callback failed");
      }
    }
  }
}
