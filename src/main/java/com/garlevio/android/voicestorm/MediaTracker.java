/*
 * Maps the video player's start, pause and end callbacks to Play, Pause and Complete, and passes
 * each to the PostEventListener given at construction. Reporting is separate: the static track
 * queues a MediaViewEventJob on the app's messaging client. recordEvent, trackMediaView and
 * trackMediaEvent each call track with the same arguments, so they behave the same.
 */
package com.garlevio.android.voicestorm;

import android.content.Context;

import com.garlevio.android.voicestorm.customviews.VideoPlayerView;
import com.garlevio.android.voicestorm.jobs.MediaViewEventJob;
import com.garlevio.dsapi.v1.type.DsApiEnums;

/**
 * Turns a video player's events into media view events for the screen showing the post, and
 * reports those events to the community (track).
 */
public class MediaTracker implements VideoPlayerView.PlayerListener {
    /**
     * The screen that hears about its post's media events, under either name.
     */
    public interface PostEventListener {
        /**
         * The player callbacks call this method. Its default forwards to onMediaEvent, so a
         * listener may override either one; one that overrides neither ignores every event.
         */
        default void onMediaViewEvent(DsApiEnums.MediaViewEventTypeEnum eventType) {
            onMediaEvent(eventType);
        }

        default void onMediaEvent(DsApiEnums.MediaViewEventTypeEnum eventType) {
        }
    }

    /**
     * Never checked for null: each player callback calls it directly, so a null listener fails on
     * the first event.
     */
    private final PostEventListener listener;

    public MediaTracker(PostEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPlaybackStarted() {
        listener.onMediaViewEvent(DsApiEnums.MediaViewEventTypeEnum.Play);
    }

    @Override
    public void onPlaybackPaused() {
        listener.onMediaViewEvent(DsApiEnums.MediaViewEventTypeEnum.Pause);
    }

    @Override
    public void onPlaybackEnded() {
        listener.onMediaViewEvent(DsApiEnums.MediaViewEventTypeEnum.Complete);
    }

    /**
     * Queues the report of one media event on the post.
     */
    public static void track(Context context, DsApiEnums.MediaViewEventTypeEnum eventType, String postId,
                             DsApiEnums.UserActivityReasonEnum reason, String referrer) {
        // Adding the job in the background lets this return before the report is sent. The post
        // id, event type, reason and referrer reach the job unchanged.
        VoiceStormApp.fromContext(context).getMessagingClient()
                .addJobInBackground(new MediaViewEventJob(context, postId, eventType, reason, referrer));
    }

    /**
     * Identical to track.
     */
    public static void recordEvent(Context context, DsApiEnums.MediaViewEventTypeEnum eventType, String postId,
                                   DsApiEnums.UserActivityReasonEnum reason, String referrer) {
        track(context, eventType, postId, reason, referrer);
    }

    /**
     * Identical to track.
     */
    public static void trackMediaView(Context context, DsApiEnums.MediaViewEventTypeEnum eventType, String postId,
                                      DsApiEnums.UserActivityReasonEnum reason, String referrer) {
        track(context, eventType, postId, reason, referrer);
    }

    /**
     * Identical to track.
     */
    public static void trackMediaEvent(Context context, DsApiEnums.MediaViewEventTypeEnum eventType, String postId,
                                       DsApiEnums.UserActivityReasonEnum reason, String referrer) {
        track(context, eventType, postId, reason, referrer);
    }
}
