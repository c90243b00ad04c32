package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garlevio.android.voicestorm.FullscreenChromeClient;

/**
 * Base of the inline video players. It keeps the listeners that callers register and tells them
 * when playback starts, pauses, ends or stops; ExoPlayerView does the playing.
 */
public abstract class VideoPlayerView extends FrameLayout {

    /**
     * Follows the playback of one video, for example to record media view events.
     */
    public interface PlayerListener {
        void onPlaybackStarted();

        void onPlaybackPaused();

        /**
         * The video played to its end, as the player reports it.
         */
        void onPlaybackEnded();
    }

    public interface StopListener {
        void onStopped();
    }

    public interface PlaybackListener {
        void onPlaybackStopped();
    }

    private PlayerListener playerListener;
    private StopListener stopListener;
    private PlaybackListener playbackListener;
    protected FullscreenChromeClient.FullscreenListener fullscreenListener;

    public VideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    public void setStopListener(StopListener listener) {
        stopListener = listener;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    public void setFullscreenListener(FullscreenChromeClient.FullscreenListener listener) {
        fullscreenListener = listener;
    }

    protected void notifyStarted() {
        if (playerListener != null) {
            playerListener.onPlaybackStarted();
        }
    }

    protected void notifyPaused() {
        if (playerListener != null) {
            playerListener.onPlaybackPaused();
        }
    }

    /**
     * Playback stopped for good, so a poster may show again.
     */
    protected void notifyStopped() {
        if (stopListener != null) {
            stopListener.onStopped();
        }
        if (playbackListener != null) {
            playbackListener.onPlaybackStopped();
        }
    }
}
