package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.media.StreamPlayer;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.google.android.exoplayer2.s;

import java.util.Map;

/**
 * Plays a video through StreamPlayer, with a bar of controls: play/pause, captions and fullscreen.
 * The player is made on the first play and is shared by Uri (see StreamPlayer), so the fullscreen
 * screen continues the same playback and restorePlayback picks it up again here.
 */
public class ExoPlayerView extends VideoPlayerView implements View.OnClickListener {

    private ImageButton playButton;
    private TextView captionsButton;
    private ImageButton fullscreenButton;

    private StreamPlayer player;
    /**
     * Registered with the player while this view uses it, so StreamPlayer keeps the player cached
     * for as long as a view holds it.
     */
    private final s.b_2 playerEvents = new s.b_2() {
    };
    private Uri uri;
    private String mimeType;
    private Map<String, String> cookies;
    private String preferredLanguage;
    private boolean playing;
    private boolean captionsEnabled = true;
    private boolean captionsOn;
    private boolean fullscreenEnabled = true;
    private boolean fullscreenController;

    public ExoPlayerView(@NonNull Context context) {
        this(context, null);
    }

    public ExoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        int padding = ObjectUtils.dpToPx(context, 4.0F);
        LinearLayout controls = new LinearLayout(context);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        controls.setBackgroundColor(0x80000000);

        playButton = new ImageButton(context);
        playButton.setBackgroundColor(Color.TRANSPARENT);
        playButton.setOnClickListener(this);
        controls.addView(playButton);

        captionsButton = new TextView(context);
        captionsButton.setText("CC");
        captionsButton.setPadding(padding, padding, padding, padding);
        captionsButton.setOnClickListener(this);
        controls.addView(captionsButton);

        View spacer = new View(context);
        controls.addView(spacer, new LinearLayout.LayoutParams(0, 0, 1f));

        fullscreenButton = new ImageButton(context);
        fullscreenButton.setBackgroundColor(Color.TRANSPARENT);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        fullscreenButton.setOnClickListener(this);
        controls.addView(fullscreenButton);

        addView(controls, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        updateControls();
    }

    /**
     * Sets the video to play next. A player made for another video is released first.
     */
    public void setVideo(Uri uri, String mimeType, Map<String, String> cookies) {
        if (player != null && !uri.equals(this.uri)) {
            release();
        }
        this.uri = uri;
        this.mimeType = mimeType;
        this.cookies = cookies;
    }

    public void loadVideo(Uri uri, String mimeType, Map<String, String> cookies) {
        setVideo(uri, mimeType, cookies);
    }

    public void setPreferredLanguage(String language) {
        preferredLanguage = language;
        if (player != null) {
            player.setPreferredTextLanguage(language);
        }
    }

    public void setCaptionsEnabled(boolean enabled) {
        captionsEnabled = enabled;
        if (!enabled) {
            setCaptionsOn(false);
        }
        updateControls();
    }

    public void setFullscreenEnabled(boolean enabled) {
        fullscreenEnabled = enabled;
        updateControls();
    }

    /**
     * True while this view is the fullscreen player: the fullscreen button then leaves fullscreen.
     */
    public void setFullscreenController(boolean fullscreen) {
        fullscreenController = fullscreen;
    }

    /**
     * Whether a video that plays to its end goes back to its start. The player stand-in
     * (stubs/java) reports no end of playback, so the setting has no effect.
     */
    public void setResetOnEnd(boolean resetOnEnd) {
    }

    public void play() {
        if (uri == null || playing) {
            return;
        }
        if (player == null) {
            player = StreamPlayer.create(getContext(), uri, mimeType, cookies, preferredLanguage);
            player.a(playerEvents);
            player.setTextTrackEnabled(captionsOn);
        }
        player.a_(true);
        playing = true;
        updateControls();
        notifyStarted();
    }

    public void pause() {
        if (player != null && playing) {
            player.a_(false);
            playing = false;
            updateControls();
            notifyPaused();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Continues the shared playback after the fullscreen screen closed, with this view's captions
     * setting.
     */
    public void restorePlayback() {
        if (player != null) {
            player.setTextTrackEnabled(captionsOn);
        }
        if (!playing) {
            play();
        }
    }

    /**
     * Stops playback and lets StreamPlayer drop the player; the stop listeners are told.
     */
    public void release() {
        if (player != null) {
            player.a_(false);
            player.b(playerEvents);
            StreamPlayer.release(player);
            player = null;
            boolean wasPlaying = playing;
            playing = false;
            updateControls();
            if (wasPlaying) {
                notifyPaused();
            }
            notifyStopped();
        }
    }

    private void setCaptionsOn(boolean on) {
        captionsOn = on;
        if (player != null) {
            player.setTextTrackEnabled(on);
        }
        updateControls();
    }

    private void updateControls() {
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // The captions button shows only for a stream that has a text track.
        boolean hasCaptions = player != null && player.hasTextTrackRenderer();
        captionsButton.setVisibility(captionsEnabled && hasCaptions ? VISIBLE : GONE);
        captionsButton.setTextColor(captionsOn ? Color.WHITE : Color.GRAY);
        fullscreenButton.setVisibility(fullscreenEnabled ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View view) {
        if (view == playButton) {
            if (playing) {
                pause();
            } else {
                play();
            }
        } else if (view == captionsButton) {
            setCaptionsOn(!captionsOn);
        } else if (view == fullscreenButton && fullscreenListener != null) {
            if (fullscreenController) {
                fullscreenListener.onExitFullScreen(this);
            } else {
                fullscreenListener.onEnterFullScreen(this);
            }
        }
    }
}
