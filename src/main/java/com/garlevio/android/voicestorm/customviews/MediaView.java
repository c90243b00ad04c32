/*
 * Shows one post's media in a frame that holds a poster image, an optional WebView and an optional
 * native video player, and makes visible only the one that suits the bound item. bind picks a mode
 * and stores it in mediaType, which enterFullScreen later reads to choose a fullscreen activity.
 * resetViews and release put the children back into a hidden state, with their listeners reset,
 * between binds. Child clicks go through onClick to the listener set on this view or, when none
 * was set and the view is not clickable, to the parent. Fullscreen events from the chrome client
 * and the player pass through this view to the listener given to setFullScreenListener.
 */
package com.garlevio.android.voicestorm.customviews;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.dolby.share.R;
import com.garlevio.android.voicestorm.AppResourceIds;
import com.garlevio.android.voicestorm.FullscreenChromeClient;
import com.garlevio.android.voicestorm.PostMediaResolver;
import com.garlevio.android.voicestorm.image.ImageLoader;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.android.voicestorm.util.WebViewUtils;
import com.garlevio.android.voicestorm.viewpost.FullscreenVideoActivity;
import com.garlevio.android.voicestorm.viewpost.FullscreenWebViewActivity;
import com.garlevio.android.voicestorm.viewpost.ViewPostItem;
import com.garlevio.android.voicestorm.viewpost.ViewPostMediaState;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiPostMedia;

public class MediaView extends MaxHeightFrameLayout implements OnClickListener, OnLongClickListener, FullscreenChromeClient.FullscreenListener {

    private static final String TAG = "MediaView";

    /**
     * Mode codes kept in mediaType, where 0 means nothing is bound. enterFullScreen tests them
     * bitwise, so their bit patterns matter: 4 and 5 share bit 4, and 2 and 3 share bit 2.
     */
    private static final int IMAGE = 1;
    private static final int VIDEO = 2;
    private static final int NATIVE_VIDEO = 3;
    private static final int HTML = 4;
    private static final int HTML_VIDEO = 5;

    private ForegroundImageView imageView;
    private WebView webView;
    private ExoPlayerView videoView;
    private WebViewClient webViewClient;
    private FullscreenChromeClient fullscreenView;
    private OnClickListener clickListener;
    private OnLongClickListener longClickListener;
    private FullscreenChromeClient.FullscreenListener fullScreenListener;
    private boolean clickable;
    private int mediaType;

    private ViewPostItem mediaInfo;

    /**
     * Read from the styled attribute at index 1. When false, hosted video whose role is empty
     * skips the native branch in bind and falls through to the later branches.
     */
    private boolean inlineVideoAllowed;

    public MediaView(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public MediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MediaView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Reads the style flags and inflates the image layout. It builds the WebView and the native
     * player only when the flags ask for them, so webView and videoView may stay null and later
     * code checks them. The clickable flag comes from the raw android:clickable attribute string,
     * and Boolean.valueOf gives false when that attribute is absent.
     */
    private void init(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        final TypedArray viewStyles = context.getTheme()
            .obtainStyledAttributes(attrs, AppResourceIds.Styleable.MediaView, defStyleAttr, 0);
        if (attrs != null) {
            String clickableString = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "clickable");
            clickable = Boolean.valueOf(clickableString);

        }

        // Indices 0, 2 and 1 of the styled array feed the three flags, and each defaults to true
        // when unset. recycle has to come after every read.
        boolean inlineHtml = viewStyles.getBoolean(0, true);
        boolean inlineVideo = viewStyles.getBoolean(2, true);
        inlineVideoAllowed = viewStyles.getBoolean(1, true);
        viewStyles.recycle();

        LayoutInflater.from(context).inflate(R.layout.view_media, this, true);

        imageView = findViewById(R.id.view_media_image);
        if (inlineHtml || inlineVideo) {
            // createWebView may return null, and in that case neither client is created.
            webView = WebViewUtils.createWebView(this);
            if (webView != null) {
                webView.setId(R.id.view_media_web_video);

                fullscreenView = new FullscreenChromeClient();
                webViewClient = new WebViewClient();
            }
        }
        if (inlineVideo) {
            videoView = new ExoPlayerView(context, attrs, defStyleAttr);
            videoView.setId(R.id.view_media_native_video);
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            videoView.setLayoutParams(param);
            // Gravity is set after setLayoutParams but still applies, because the view holds this
            // same params object and uses it when added.
            param.gravity = Gravity.CENTER;

            addView(videoView);
        }
        // Hides each child and attaches this view as its click listener before any bind.
        resetViews();

        if (isInEditMode()) {
            setBackgroundResource(R.drawable.onboarding_static_image_content);
        }
    }

    /**
     * Tries the modes in order: GIF in the WebView, hosted native video, HTML video, plain image.
     * It returns true for any valid item even when no branch matches, which leaves mediaType at 0
     * and the frame visible but empty. It does not undo listeners or visibility left by an earlier
     * bind; resetViews or release does that. Null or invalid input hides every child and the
     * frame.
     */
    public boolean bind(ViewPostItem mediaInfo) {
        this.mediaInfo = mediaInfo;
        mediaType = 0;
        boolean success = false;
        if (mediaInfo != null && mediaInfo.isValid()) {
            success = true;
            if (webView != null && mediaInfo.isMimeType("image/gif")) {
                mediaType = HTML;
                // Render gifs inside webview to make them scale to the available size.
                webView.loadDataWithBaseURL(null, "<style>body { margin: 0px; } " +
                        "img { height: auto; width: 100%; } </style> <center><img src=\"" +
                        TextUtils.htmlEncode(mediaInfo.imageInfo.url) + "\"></img></center>", "text/html", "utf-8", null);
                webView.setWebViewClient(webViewClient);
                webView.setVisibility(VISIBLE);
                // Touches never reach the page. A finger lift counts as a click on this view, so
                // the outer listener still fires.
                webView.setOnTouchListener((view, motionEvent) -> {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        onClick(MediaView.this);
                    }
                    // Consume all touch events.
                    return true;
                });

                MessageUtils.hideViews(imageView, videoView);
            }
            else if (videoView != null && mediaInfo.hasVideo() && PostMediaResolver.HostedVideoResolver.isHostedMedia(mediaInfo.videoMedia) && (inlineVideoAllowed || !PostMediaResolver.HostedVideoResolver.hasEmptyRole(mediaInfo.videoMedia))) {
                mediaType = NATIVE_VIDEO;
                imageView.setForegroundResource(R.drawable.video_play_overlay);

                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                // Sizes the player from the item before it is shown, so the poster can copy that
                // size later.
                mediaInfo.applyLayout(layoutParams);

                Log.d(TAG, "bind: layoutParams.height: " + layoutParams.height + ", mediaInfo.videoMedia.height: " + mediaInfo.videoMedia.height +
                ", mediaInfo.finalWidth: " + mediaInfo.finalWidth + ", mediaInfo.finalWidth: " + mediaInfo.finalWidth);

                videoView.setVisibility(VISIBLE);

                MessageUtils.hideViews(imageView, webView);

                // This code makes sure our image size and our video size are set equal.
                if (mediaInfo.hasImage()) {
                    Picasso.with(getContext())
                        .load(mediaInfo.imageInfo.url)
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            // Only a failed load sizes the poster like the player, which keeps the
                            // tap target as large as the video area.
                            @Override
                            public void onError() {
                                ViewGroup.LayoutParams target = imageView.getLayoutParams();
                                target.width = videoView.getLayoutParams().width;
                                target.height = videoView.getLayoutParams().height;
                                imageView.setLayoutParams(target);
                            }
                        });
                    imageView.setVisibility(VISIBLE);
                    videoView.setVisibility(INVISIBLE);

                    // Tapping the poster starts playback. The stop listener brings the poster
                    // back; a player with height below 1 takes the poster's size; the video source
                    // is set and the two views swap visibility. performClick then reaches onClick,
                    // whose player case calls play before the outer listener is told.
                    imageView.setOnClickListener(view -> {
                        videoView.setStopListener(new VideoPlayerView.StopListener() {
                            @Override
                            public void onStopped() {
                                imageView.setVisibility(VISIBLE);
                            }
                        });
                        if (videoView.getLayoutParams().height < 1) {
                            MessageUtils.matchSize(imageView, videoView);
                        }
                        // Requires DsApiSession to hold an account, since getUser() is
                        // dereferenced directly.
                        String preferredLanguage = DsApiSession.getInstance()
                            .getUser().primaryLanguage;
                        videoView.setPreferredLanguage(preferredLanguage);
                        videoView.setVideo(Uri.parse(mediaInfo.videoMedia.url), mediaInfo.videoMedia.mimeType, mediaInfo.videoMedia.cookies);
                        imageView.setVisibility(INVISIBLE);
                        videoView.setVisibility(VISIBLE);
                        videoView.performClick();
                    });
                }
            }
            else if (webView != null && mediaInfo.hasVideo()) {
                mediaType = HTML_VIDEO;
                imageView.setForegroundResource(R.drawable.video_play_overlay);

                ViewGroup.LayoutParams params = webView.getLayoutParams();
                mediaInfo.applyLayout(params);
                webView.setVisibility(VISIBLE);

                MessageUtils.hideViews(imageView, videoView);

                // After each page load this client taps the page centre, and the chrome client
                // handles fullscreen requests from the page. JavaScript and DOM storage are turned
                // on for the embedded player.
                webView.setWebViewClient(new ClickSimulatingWebViewClient());
                webView.setWebChromeClient(fullscreenView);
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);

                if (mediaInfo.hasImage()) {
                    Picasso.with(getContext())
                        .load(mediaInfo.imageInfo.url)
                        .into(imageView, new ImageLoader.VisibilityCallback(imageView));

                    // With a poster, the HTML loads only on tap and the WebView stays GONE until
                    // then; without one, it loads at once.
                    imageView.setOnClickListener(view -> {
                        if (webView.getLayoutParams().height < 1) {
                            MessageUtils.matchSize(imageView, webView);
                        }
                        webView.loadDataWithBaseURL(null, mediaInfo.videoHtml, "text/html", "utf-8", null);
                        imageView.setVisibility(GONE);
                        webView.setVisibility(VISIBLE);
                    });
                    webView.setVisibility(GONE);
                }
                else {
                    webView.loadDataWithBaseURL(null, mediaInfo.videoHtml, "text/html", "utf-8", null);
                }
            }
            else if (mediaInfo.hasImage()) {
                mediaType = IMAGE;
                setImageUrl(mediaInfo.imageInfo.url);
            }

            setVisibility(VISIBLE);
        }
        else {
            mediaType = 0;
            MessageUtils.hideViews(imageView, webView, videoView);
            setVisibility(GONE);
        }
        return success;
    }

    /**
     * Sets a black background only when none is set, so a background from layout or edit mode is
     * kept. It clears the poster bitmap and overlay, detaches the WebView's touch listener and
     * clients, and points child clicks back at this view, undoing what bind attached.
     */
    public void resetViews() {
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        }
        if (imageView != null) {
            imageView.setImageBitmap(null);
            imageView.setForeground(null);
            imageView.setVisibility(GONE);
            imageView.setOnClickListener(this);
            imageView.setOnLongClickListener(this);
        }
        if (webView != null) {
            webView.setVisibility(GONE);
            webView.setOnTouchListener(null);
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
        }
        if (videoView != null) {
            videoView.setVisibility(GONE);
            videoView.setOnClickListener(this);
        }
    }

    /**
     * Sends a synthetic down and up pair to the centre of the loaded page, with the up 2 ms after
     * the down. Integer division runs before the float conversion, so a view 301 pixels wide is
     * tapped at x = 150.
     */
    public static class ClickSimulatingWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished (WebView view, String url) {
            super.onPageFinished(view, url);

            // Simulates a tap in the center of the page once it has loaded.
            long now = SystemClock.uptimeMillis();
            float x = view.getWidth() / 2;
            float y = view.getHeight() / 2;
            MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
            down.setSource(InputDevice.SOURCE_CLASS_POINTER);
            MotionEvent up = MotionEvent.obtain(now, now + 2, MotionEvent.ACTION_UP, x, y, 0);
            up.setSource(InputDevice.SOURCE_CLASS_POINTER);
            view.dispatchTouchEvent(down);
            view.dispatchTouchEvent(up);
        }
    }

    /**
     * The listener is not passed to the base view; it is only stored for onClick. Marking the view
     * clickable stops onClick from forwarding taps to the parent.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
        clickable = true;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        longClickListener = listener;
    }

    /**
     * Stores the listener and registers this view with the chrome client and the player, so their
     * fullscreen events pass through onEnterFullScreen and onExitFullScreen first.
     */
    public void setFullScreenListener(FullscreenChromeClient.FullscreenListener listener) {
        fullScreenListener = listener;
        if (fullscreenView != null) {
            fullscreenView.setFullscreenListener(this);
        }
        if (videoView != null) {
            videoView.setFullscreenListener(this);
        }
    }

    public void setPlayerListener(VideoPlayerView.PlayerListener listener) {
        if (videoView != null) {
            videoView.setPlayerListener(listener);
        }
    }

    /**
     * The state object is bound as the ViewPostItem it extends.
     */
    public void setMediaState(ViewPostMediaState mediaState) {
        bind(mediaState);
    }

    public void setImageInfo(@Nullable DsApiImageInfo imageInfo) {
        bind(new ViewPostItem(imageInfo, null));
    }

    /**
     * A null or empty URL hides the whole frame. Otherwise the other children are hidden and the
     * loader's callback handles the image's visibility. mediaType is not changed here.
     */
    public void setImageUrl(@Nullable String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            setVisibility(VISIBLE);
            MessageUtils.hideViews(webView, videoView);
            Picasso.with(getContext())
                .load(imageUrl)
                .into(imageView, new ImageLoader.VisibilityCallback(imageView));
        }
        else {
            setVisibility(GONE);
        }
    }

    public void setForegroundDrawable(Drawable drawable) {
        imageView.setForeground(drawable);
    }

    /**
     * Needs the native player and a session user. It sets the source and plays at once, unlike the
     * poster-tap path, which waits for a click.
     */
    public void loadVideo(@NonNull DsApiPostMedia videoMedia) {
        String preferredLanguage = DsApiSession.getInstance().getUser().primaryLanguage;
        videoView.setPreferredLanguage(preferredLanguage);
        videoView.setVideo(Uri.parse(videoMedia.url), videoMedia.mimeType, videoMedia.cookies);
        videoView.setVisibility(VISIBLE);
        videoView.play();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Nullable
    public ViewPostItem getMediaInfo() {
        return mediaInfo;
    }

    /**
     * Child clicks arrive here because resetViews makes this view their listener. Example: with no
     * listener set and android:clickable absent, a tap on the poster calls the parent's
     * performClick.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_media_native_video:
                videoView.play();
                break;
        }
        if (clickListener != null) {
            clickListener.onClick(view);
        }
        else if (!clickable && getParent() instanceof View) {
            ((View) getParent()).performClick();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        return longClickListener != null && longClickListener.onLongClick(view);
    }

    /**
     * Stops the WebView only if it has loaded a URL, releases the player, then resets the children
     * for the next bind.
     */
    public void release() {
        if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
            WebViewUtils.stopWebView(webView);
        }
        if (videoView != null) {
            videoView.release();
        }

        resetViews();
    }

    @Override
    public boolean onEnterFullScreen(View from) {
        return fullScreenListener != null && fullScreenListener.onEnterFullScreen(from);
    }

    @Override
    public void onExitFullScreen(View from) {
        if (fullScreenListener != null) {
            fullScreenListener.onExitFullScreen(from);
        }
    }

    public int getMediaType() {
        return mediaType;
    }

    /**
     * Chooses by mediaType bits. HTML (4) and HTML_VIDEO (5) have bit 4 set and open the
     * fullscreen web view with the item's HTML. NATIVE_VIDEO (3) has bit 2 set and opens the
     * fullscreen video activity. IMAGE (1) and 0 match neither. Always returns false.
     */
    public static boolean enterFullScreen(Activity activity, MediaView mediaView, final View viewToEnterFullScreen, String postId) {
        Log.d(TAG, "onEnterFullScreen: activity: " + activity + ", mediaView: " + mediaView + ", viewToEnterFullScreen: " + viewToEnterFullScreen + ", postId: " + postId);
        if ((mediaView.getMediaType() & MediaView.HTML) != 0) {
            FullscreenWebViewActivity.start(activity, mediaView.getMediaInfo().videoHtml);
        }
        else if ((mediaView.getMediaType() & MediaView.VIDEO) != 0) {
            FullscreenVideoActivity.start(activity, postId, null, null, mediaView.getMediaInfo().videoMedia);
            // A one-shot receiver waits for the fullscreen activity to close and unregisters
            // itself on the first broadcast. It then reloads and plays the video inline and
            // restores playback on the given view, which must be the player because it is cast to
            // one.
            LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG, "onReceive: context: " + context + ", intent: " + intent + ", viewToEnterFullScreen: " + viewToEnterFullScreen);
                    LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
                    ExoPlayerView videoView = (ExoPlayerView) viewToEnterFullScreen;
                    mediaView.loadVideo(mediaView.getMediaInfo().videoMedia);
                    videoView.restorePlayback();
                    videoView.setFullscreenController(false);
                } },
                new IntentFilter(FullscreenVideoActivity.ACTION_CLOSED));
        }
        return false;
    }

}
