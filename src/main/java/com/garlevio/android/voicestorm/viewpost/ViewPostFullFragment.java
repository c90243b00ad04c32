/*
 * Shows one stored post in full, looked up by the post id in its arguments, and plays its video
 * inline or hands landscape video to a separate full-screen activity. onCreateView fills each text
 * view from the post, then builds the media state: the poster image and any video picked for the
 * estimated view width. Whether native video was playing is saved in onSaveInstanceState and read
 * back in onCreate. onCreateView then uses that flag to resume playback. The full-screen
 * activity's result can send playback back inline. Media events are reported with the reason and
 * activity id taken from the arguments.
 */
package com.garlevio.android.voicestorm.viewpost;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.FullscreenChromeClient;
import com.garlevio.android.voicestorm.MediaTracker;
import com.garlevio.android.voicestorm.PostMediaResolver;
import com.garlevio.android.voicestorm.CommentPermissions;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.ScreenOrientationListener;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.customviews.DiscussionHeaderView;
import com.garlevio.android.voicestorm.customviews.DocumentsView;
import com.garlevio.android.voicestorm.customviews.MediaView;
import com.garlevio.android.voicestorm.util.DateFormatter;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.android.voicestorm.util.WebViewUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.type.DsApiDocumentInfo;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiPost;

public class ViewPostFullFragment extends BaseFragment
    implements FullscreenChromeClient.FullscreenListener, DocumentsView.DocumentsListener, MediaTracker.PostEventListener, ScreenOrientationListener.OrientationListener {

  public static final String FRAGMENT_TAG = ViewPostFullFragment.class.getName() + ".FRAGMENT_TAG";

  /**
   * Key for the "native video was playing" flag, used both in the saved instance state and in the
   * host activity's intent extras.
   */
  private static final String BUNDLE_NATIVE_VIDEO_PLAYING =
      "BUNDLE_NATIVE_VIDEO_PLAYING";

  /**
   * Request code that lets onActivityResult tell the full-screen video activity's result apart
   * from others.
   */
  private static final int REQUEST_FULLSCREEN_VIDEO = 7319;

  MediaView mediaView;

  TextView titleView;

  TextView subtitleView;

  TextView authorView;

  TextView bodyView;

  WebView contentWebView;

  TextView viewCountView;

  TextView pointsView;

  DocumentsView documentsView;

  DiscussionHeaderView discussionHeaderView;

  private DsApiPost post;

  private ViewPostMediaState mediaState;

  /**
   * True when the post's video is played by the native player rather than embedded; set once in
   * onCreateView and used to gate saving and resuming playback.
   */
  private boolean nativeVideo;
  private boolean nativeVideoPlaying;

  private ScreenOrientationListener orientationListener;


  /**
   * The post itself is not stored in the arguments; onCreateView fetches it from DataStore by this
   * id.
   */
  public static ViewPostFullFragment newInstance(@NonNull String postId) {
    ViewPostFullFragment fragment = new ViewPostFullFragment();
    Bundle bundle = new Bundle();
    bundle.putString("com.garlevio.android.voicestorm.PostId", postId);
    fragment.setArguments(bundle);
    return fragment;
  }


  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);

    // Saved state wins over intent extras, so after recreation the last saved flag is used rather
    // than the value the activity was launched with; if neither holds the key the flag stays
    // false.
    if(null!=savedInstanceState) {
      if(savedInstanceState.containsKey(BUNDLE_NATIVE_VIDEO_PLAYING)) {
        nativeVideoPlaying = savedInstanceState.getBoolean(BUNDLE_NATIVE_VIDEO_PLAYING);
      }
    }
    else {
      Bundle args = getActivity().getIntent().getExtras();
      if(null!=args) {
        if(args.containsKey(BUNDLE_NATIVE_VIDEO_PLAYING)) {
          nativeVideoPlaying = args.getBoolean(BUNDLE_NATIVE_VIDEO_PLAYING);
        }
      }
    }

    // Created here but only listening between onStart and onStop.
    orientationListener = new ScreenOrientationListener(getContext(), this);
  }


  @Override
  public void setLifecycleState(int lifecycleState) {
    // Only logs the listener's raw degrees, quarter rotation, named orientation and upside-down
    // flag; the lifecycle value passed in is not used.
    int degrees = orientationListener.getRawOrientation();
    int quarter = orientationListener.getRotation();

    ScreenOrientationListener listener = orientationListener;
    int orientation = listener.getOrientation();

    String name = ScreenOrientationListener.orientationName(orientation);

    Log.d("ViewPostFullFragment", "onOrientationChanged: degrees: " + degrees + ", quarter: " + quarter + ", orientation: " + name + ", isUpsideDown: " + listener.isUpsideDown());
  }

  @Override
  public void onStart() {
    super.onStart();

    orientationListener.enable();
  }

  @Override
  public void onStop() {
    super.onStop();

    orientationListener.disable();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_view_post_full, container, false);

    // If the post is not in DataStore the fragment returns a null view and leaves every view
    // field, mediaState and nativeVideo unset. Later callbacks that touch them, such as
    // onSaveInstanceState and onDestroyView, depend on nativeVideo staying false and on the null
    // check on mediaView.
    post = DataStore.getPost(getOwnArguments().getString("com.garlevio.android.voicestorm.PostId"));
    if(null==post) {
      view = null;
    }
    else {
      contentWebView = WebViewUtils.createWebView((FrameLayout) view.findViewById(R.id.post_web_content_container));

      bodyView = (TextView) view.findViewById(R.id.post_body);
      titleView = (TextView) view.findViewById(R.id.post_title);
      subtitleView = (TextView) view.findViewById(R.id.post_subtitle);
      authorView = (TextView) view.findViewById(R.id.post_author);
      viewCountView = (TextView) view.findViewById(R.id.post_view_count);
      pointsView = (TextView) view.findViewById(R.id.post_points);
      documentsView = (DocumentsView) view.findViewById(R.id.documents_view);
      discussionHeaderView = (DiscussionHeaderView) view.findViewById(R.id.post_discussion_header_view);
      mediaView = (MediaView) view.findViewById(R.id.post_media_container);

      showSharePoints();
      showTitle();
      showTagLine();
      showAuthor();
      showBody();
      showViewCount();
      showDocuments();
      showDiscussionHeader();

      ImageButton lockView = (ImageButton) view.findViewById(R.id.post_lock);
      lockView.setVisibility(post.sharable ? View.GONE : View.VISIBLE);

      TextView publishDateView = (TextView) view.findViewById(R.id.post_publish_date);
      publishDateView.setText(DateFormatter.formatDate(getContext(), post.publishDate.getTime()));

      mediaState = new ViewPostMediaState(null, null);
      // position holds the estimated pixel width of the media view, which drives both image and
      // video selection below.
      mediaState.position = getHostActivity().estimateViewWidth(mediaView, container);
      mediaState.maxHeight = mediaView.getMaxHeight();

      nativeVideo = PostMediaResolver.HostedVideoResolver.isApplicable(post);
      mediaState.imageInfo = ApiResponses.selectImage(post.images, mediaState.position);

      // When a video resolves, the poster is re-picked for the video's width instead of the view's
      // width. For native video with no poster, a placeholder image info is built from the video's
      // own URL and MIME type. Its width and height are then overwritten with the video's, so the
      // media view lays out the placeholder at the video's aspect ratio.
      if(PostMediaResolver.resolveVideoInto(post, mediaState.position, mediaState)) {
        mediaState.imageInfo = CommentPermissions.imageForWidth(post, mediaState.videoMedia.width);
        if(nativeVideo) {
          if(null==mediaState.imageInfo) {
            mediaState.imageInfo = new DsApiImageInfo();
            mediaState.imageInfo.mimeType = mediaState.videoMedia.mimeType;
            mediaState.imageInfo.url = mediaState.videoMedia.url;
          }

          mediaView.setPlayerListener(new MediaTracker(this));
        }
        if(null!=mediaState.imageInfo) {
          mediaState.imageInfo.width = mediaState.videoMedia.width;
          mediaState.imageInfo.height = mediaState.videoMedia.height;
        }
      }
      else {
        // No video: clearing videoMedia keeps hasVideo() false, so the resume branch below is
        // skipped.
        mediaState.imageInfo = CommentPermissions.imageForWidth(post, mediaState.position);
        mediaState.videoMedia = null;
      }
      mediaView.setMediaState(mediaState);
      mediaView.setFullScreenListener(this);

      // Playback only resumes when all three hold: the player is native, it was playing before,
      // and a video actually resolved.
      if(nativeVideo && nativeVideoPlaying && mediaState.hasVideo()) {
        if(isLandscapeVideo()) {
          // Landscape video continues in a separate fullscreen activity.
          launchFullscreenVideo();
        }
        else {
          resumeNativeVideo();
        }
      }
    }

    return view;
  }

  public void showTitle() {
    titleView.setText(CommentPermissions.buildTitle(getContext(), post));
  }

  public void showTagLine() {
    if(!TextUtils.isEmpty(post.tagLine)) {
      subtitleView.setVisibility(View.VISIBLE);
      subtitleView.setText(post.tagLine);
    }
    else {
      subtitleView.setVisibility(View.GONE);
    }
  }

  public void showAuthor() {
    if(!TextUtils.isEmpty(post.author.author)) {
      authorView.setVisibility(View.VISIBLE);
      authorView.setText(post.author.author);
    }
    else {
      authorView.setVisibility(View.GONE);
    }
  }

  public void showBody() {
    // The web view is preferred whenever it exists and the post has HTML content. JavaScript is
    // off, and the bundled style resource is placed in a style tag ahead of the content. A null
    // base URL is passed. Otherwise the plain text body built from the post is shown, and hidden
    // if empty.
    if(null!=contentWebView && !TextUtils.isEmpty(post.content)) {
      contentWebView.setVisibility(View.VISIBLE);
      contentWebView.getSettings().setJavaScriptEnabled(false);
      contentWebView.getSettings().setDefaultTextEncodingName("utf-8");

      StringBuilder buf = new StringBuilder();

      buf.append("<style>");
      buf.append(ObjectUtils.loadResourceString("style", getContext()));
      buf.append("</style>");
      buf.append(post.content);

      String content = buf.toString();

      contentWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

      bodyView.setVisibility(View.GONE);
    }
    else {
      MessageUtils.hideViews(contentWebView);

      SpannableStringBuilder spannable = CommentPermissions.buildBody(post);
      if(!TextUtils.isEmpty(spannable)) {
        bodyView.setVisibility(View.VISIBLE);
        bodyView.setText(spannable);
      }
      else {
        bodyView.setVisibility(View.GONE);
      }
    }
  }

  public void showSharePoints() {
    if (post.sharable && (post.sharePoints > 0)) {
      pointsView.setText(getContext().getString(R.string.post_share_points, post.sharePoints));
      pointsView.setVisibility(View.VISIBLE);
    }
    else {
      pointsView.setVisibility(View.GONE);
    }
  }

  public void showViewCount() {
    // The count is cast to int only to choose the plural form. For example 1 selects the singular
    // string, and 1500 selects the plural one. The displayed number comes from formatCount on the
    // full value.
    if(post.statistics.viewedCount>0) {
      viewCountView.setVisibility(View.VISIBLE);
      Resources res = getContext().getResources();
      int count = (int) post.statistics.viewedCount;
      viewCountView.setText(res.getQuantityString(R.plurals.post_views_count, count, ObjectUtils.formatCount(post.statistics.viewedCount)));
    }
    else {
      viewCountView.setVisibility(View.GONE);
    }
  }

  public void showDocuments() {
    if(null==post.documents || post.documents.size()==0) {
      documentsView.setVisibility(View.GONE);
    }
    else {
      documentsView.setDocuments(post.documents);
      documentsView.setEventListener(this);
      documentsView.setVisibility(View.VISIBLE);
    }
  }

  public void showDiscussionHeader() {
    // The host activity must implement DiscussionCallback, or the cast throws ClassCastException.
    // reset runs before bind so no state from a previous post remains.
    discussionHeaderView.setVisibility(View.VISIBLE);
    discussionHeaderView.reset();
    discussionHeaderView.setCallback((DiscussionHeaderView.DiscussionCallback) getActivity());
    discussionHeaderView.bind(post);
  }

  @Override
  public void onMediaViewEvent(DsApiEnums.MediaViewEventTypeEnum eventType) {
    // Events are recorded only while the fragment is visible. An activity id of 0, which is also
    // the default when the key is absent, is sent as a null referring id; 42 would be sent as
    // "42".
    if(isVisibleState()) {
      DsApiEnums.UserActivityReasonEnum reason = getEnumArgument(DsApiEnums.UserActivityReasonEnum.class, getOwnArguments(), "com.garlevio.android.voicestorm.Reason");

      Long activityId = getOwnArguments().getLong("com.garlevio.android.voicestorm.ActivityId", 0);
      String referringActivityId = activityId > 0 ? String.valueOf(activityId) : null;

      MediaTracker.recordEvent(getHostActivity(), eventType, post.postId, reason, referringActivityId);
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);

    // Written only for native video, so for other posts onCreate finds no key and the flag stays
    // false.
    if(nativeVideo) outState.putBoolean(BUNDLE_NATIVE_VIDEO_PLAYING, mediaView.isPlaying());
  }

  @Override
  public void onDocumentsLoaded() {
  }

  @Override
  public void onClick(View view) {
    switch(view.getId()) {
    }
  }

  @Override
  public boolean onEnterFullScreen(View view) {
    return MediaView.enterFullScreen(getActivity(), mediaView, view, post.postId);
  }

  @Override
  public void onExitFullScreen(View view) {
  }

  private void launchFullscreenVideo() {
    Intent intent = new Intent(getContext(), FullscreenVideoActivity.class);
    // The full-screen activity gets the video, post id, reason and activity id so it can report on
    // its own; the verify code is forwarded only if present.
    intent.putExtra("com.garlevio.android.voicestorm.PostVideoUrl", org.parceler.Parcels.wrap(mediaState.videoMedia));
    intent.putExtra("com.garlevio.android.voicestorm.PostId", post.postId);
    intent.putExtra("com.garlevio.android.voicestorm.Reason", getEnumArgument(DsApiEnums.UserActivityReasonEnum.class, getArguments(), "com.garlevio.android.voicestorm.Reason"));
    intent.putExtra("com.garlevio.android.voicestorm.ActivityId", getArguments().getLong("com.garlevio.android.voicestorm.ActivityId"));

    if(getArguments().containsKey("com.garlevio.android.voicestorm.VerifyCode")) {
      intent.putExtra("com.garlevio.android.voicestorm.VerifyCode", getArguments().getString("com.garlevio.android.voicestorm.VerifyCode"));
    }

    // The result comes back to onActivityResult under REQUEST_FULLSCREEN_VIDEO.
    startActivityForResult(intent, REQUEST_FULLSCREEN_VIDEO);
  }

  private void resumeNativeVideo() {
    // Guards against a post whose video did not resolve, since onActivityResult can call this too.
    if(mediaState.hasVideo()) {
      mediaView.loadVideo(mediaState.videoMedia);
    }
  }

  /**
   * Checks whether both the screen and the video are wider than they are tall.
   *
   * @return true if video must be played in a landscape Activity
   */
  private boolean isLandscapeVideo() {
    // Example: a 1920x1080 screen gives 1.78 and a 1280x720 video gives 1.78, both above 1, so the
    // result is true. A 1080x1920 screen gives 0.56, so the result is false whatever the video's
    // shape.
    DisplayMetrics dm = ObjectUtils.getDisplayMetrics(getContext());
    float screen = (float) dm.widthPixels / (float)dm.heightPixels;
    float video =(float) mediaState.videoMedia.width / (float)mediaState.videoMedia.height;

    return (1f<screen) && (1f<video);
  }

  @Override
  public void onDocumentClicked(DsApiDocumentInfo documentInfo) {
    // Reuses an existing task fragment if one is registered, so the download is owned by that
    // fragment rather than this one.
    PostTaskFragment fragment = PostTaskFragment.findOrCreate(getFragmentManager());
    fragment.downloadDocument(documentInfo);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d("ViewPostFullFragment", "onActivityResult: requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);

    switch(requestCode) {
      case REQUEST_FULLSCREEN_VIDEO: {
        switch(resultCode) {
          default: {
            Log.d("ViewPostFullFragment", "onActivityResult: REQUEST_FULLSCREEN_VIDEO: default: " + resultCode);
            break;
          }
          case Activity.RESULT_CANCELED: {
            Log.d("ViewPostFullFragment", "onActivityResult: REQUEST_FULLSCREEN_VIDEO: Activity.RESULT_CANCELED");
            break;
          }
          // Result code 1 is logged as the video having ended and needs no action here.
          case 1: {
            Log.d("ViewPostFullFragment", "onActivityResult: REQUEST_FULLSCREEN_VIDEO: FullscreenVideoActivity.RESULT_VIDEO_ENDED");
            break;
          }
          // Result code 2 is logged as an orientation change; playback then continues inline in
          // this fragment's player.
          case 2: {
            Log.d("ViewPostFullFragment", "onActivityResult: REQUEST_FULLSCREEN_VIDEO: FullscreenVideoActivity.RESULT_ORIENTATION_CHANGE");

            resumeNativeVideo();
            break;
          }
        }
        break;
      }

      default: {
        Log.d("ViewPostFullFragment", "onActivityResult: " + requestCode);
        // Request codes that are not this fragment's own go to the base class.
        super.onActivityResult(requestCode, resultCode, data);
        break;
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Releases the player with the view. The null check covers the case where onCreateView
    // returned early for a missing post.
    if(null!=mediaView) mediaView.release();
  }
}
