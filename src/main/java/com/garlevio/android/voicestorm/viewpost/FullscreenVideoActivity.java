/*
 * Plays one post video full screen in an ExoPlayerView that fills the window. start puts the
 * DsApiPostMedia into the intent through Parceler, and onCreate unwraps it, wires the player's
 * listeners and starts playback at once. Two player events close the screen: the end of playback,
 * which first sets RESULT_VIDEO_ENDED, and the controller's exit-fullscreen button. Both go
 * through the overridden finish, and onDestroy releases the player.
 */
package com.garlevio.android.voicestorm.viewpost;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.FullscreenChromeClient;
import com.garlevio.android.voicestorm.customviews.ExoPlayerView;
import com.garlevio.android.voicestorm.customviews.VideoPlayerView;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPostMedia;

import org.parceler.Parcels;

/**
 * Plays a post's video across the whole screen. When the video ends the screen closes with
 * RESULT_VIDEO_ENDED; closing it in any way broadcasts ACTION_CLOSED (locally) so the inline
 * player takes over again.
 */
public class FullscreenVideoActivity extends AppCompatActivity implements VideoPlayerView.PlayerListener {
    /**
     * Prefixed with the class name so the action string is distinct from other screens' actions;
     * it is sent through LocalBroadcastManager, so it stays inside this app's process.
     */
    public static final String ACTION_CLOSED = FullscreenVideoActivity.class.getName() + ".ACTION_CLOSED";
    public static final int RESULT_VIDEO_ENDED = 1;

    private ExoPlayerView playerView;

    public static void start(Activity activity, String postId, DsApiEnums.UserActivityReasonEnum reason, Long activityId,
            DsApiPostMedia videoMedia) {
        Intent intent = new Intent(activity, FullscreenVideoActivity.class);
        // The media is wrapped by Parceler under this key, and onCreate must unwrap it with the
        // very same key.
        intent.putExtra("com.garlevio.android.voicestorm.PostVideoUrl", Parcels.wrap(videoMedia));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerView = new ExoPlayerView(this);
        setContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playerView.setFullscreenController(true);
        // Of the playback events this activity receives, only onPlaybackEnded acts.
        playerView.setPlayerListener(this);
        // its fullscreen button leaves the screen
        playerView.setFullscreenListener(new FullscreenChromeClient.FullscreenListener() {
            @Override
            public boolean onEnterFullScreen(View view) {
                return false;
            }

            @Override
            public void onExitFullScreen(View view) {
                finish();
            }
        });
        DsApiPostMedia videoMedia = Parcels.unwrap(getIntent().getParcelableExtra("com.garlevio.android.voicestorm.PostVideoUrl"));
        // With no media in the intent nothing is loaded or played, and the screen stays open until
        // it is closed.
        if (videoMedia != null) {
            playerView.setVideo(Uri.parse(videoMedia.url), videoMedia.mimeType, videoMedia.cookies);
            playerView.play();
        }
    }

    @Override
    public void onPlaybackStarted() {
    }

    @Override
    public void onPlaybackPaused() {
    }

    @Override
    public void onPlaybackEnded() {
        // The result has to be set before finish to travel with the closing activity.
        setResult(RESULT_VIDEO_ENDED);
        finish();
    }

    @Override
    public void finish() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_CLOSED));
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // playerView is assigned at the start of onCreate, so it is set by the time the activity
        // is destroyed.
        playerView.release();
        super.onDestroy();
    }
}
