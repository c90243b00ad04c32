/*
 * Loads images for avatars, logos and post media through Picasso, and saves downloaded images to
 * files on a background task. One shared instance keeps a weak reference to the application
 * context. `from` sets that context and must run before `display`, `getContext` or `initPicasso`,
 * because those read it. `display` picks which of an image view, a web view and a video player
 * shows a post item, and hides the others. `initPicasso` installs the Picasso singleton with an
 * LRU memory cache sized from the heap.
 */
package com.garlevio.android.voicestorm.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.FullscreenChromeClient;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.customviews.VideoPlayerView;
import com.garlevio.android.voicestorm.PostMediaResolver;
import com.garlevio.android.voicestorm.util.FileUtils;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.android.voicestorm.viewpost.ViewPostItem;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;
import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageLoader {
	/**
	 * With a 256 MB maximum heap this is about 30.7 MB.
	 */
	private static final int cacheSize = (int) (Runtime.getRuntime().maxMemory() * 0.12); // 12% of the maximum heap
	private static final String TAG = ImageLoader.class.getSimpleName();
	/**
	 * Created eagerly; every `from` call overwrites its context, so all callers share the last one
	 * set.
	 */
	private static ImageLoader instance = new ImageLoader();
	/**
	 * Held weakly so the loader does not keep the context alive; `get()` can return null after it
	 * is collected.
	 */
	private WeakReference<Context> context;
	private com.squareup.picasso.Cache picasso;
	// No need to recreate the clients
	private WebViewClient webViewClient = new WebViewClient();
	private FullscreenChromeClient chromeClient = new FullscreenChromeClient();

	public static ImageLoader from(Context context) {
		if (context == null)
			throw new IllegalArgumentException("Context cannot be null");
		// The application context is stored rather than the caller's, so an activity passed in is
		// not retained.
		instance.context = new WeakReference<>(context.getApplicationContext());
		return instance;
	}

	public static void loadAvatar(DsApiUserOverview user, ImageView target) {
		if (target == null || user == null)
			return;
		// With no picture map the url is null, and `load` falls back to the tinted placeholder
		// icon.
		String url = user.profilePictureImages != null ? user.profilePictureImages.get("Square80").url : null;

		load(user.userId, url, target, CircleTransform.getInstance());
	}

	/**
	 * `target` must be non-null, since its context drives Picasso. A null `transformation` means a
	 * circle crop. Images are scaled to fit inside 1500x1500 while keeping their aspect ratio.
	 */
	public static void load(long contextId, String url, ImageView target, @Nullable Transformation transformation) {
		if (TextUtils.isEmpty(url)) {
			// With no url, the user icon is tinted with a color derived from `contextId` before
			// the shape transform is applied.
			Picasso.with(target.getContext())
					.load(R.drawable.ic_user)
					.transform(ColorFilters.forColor(ResourcesCompat.getColor(target.getResources(), ObjectUtils.getUserColorRes(contextId), null)))
					.transform(transformation == null ? CircleTransform.getInstance() : transformation)
					.resize(1500, 1500)
					.centerInside()
					.into(target);
		} else {
			Picasso.with(target.getContext())
					.load(url)
					.transform(transformation == null ? CircleTransform.getInstance() : transformation)
					.resize(1500, 1500)
					.centerInside()
					.into(target);
		}
	}

	public static void loadDefault(ImageView target) {
		String url = DsApiHelper.getSquareLogoUrl(DsApiConfig.getInstance());

		// Uses -1 as the context id; if the config has no logo url, the bundled default logo
		// bitmap is set directly.
		if (!TextUtils.isEmpty(url))
			load(-1, url, target, RoundedImageOptions.getInstance());
		else
			target.setImageBitmap(ApiResponses.getDefaultLogo(target.getContext()));
	}

	/**
	 * `execute(urls)` passes the String array itself as the params array, so the cast in
	 * `doInBackground` holds.
	 */
	public static void downloadImages(Activity activity, FragmentCallback finishCallback, String... urls) {
		new AsyncTask() {

			@Override protected Object doInBackground(Object[] objects) {
				return fetchImages((String[]) objects);
			}

			@Override protected void onPostExecute(Object o) {
				deliverResult((List<Uri>) o);
			}

			/**
			 * Download images, save them as JPEG files and announce them to the media scanner.
			 * @param urls List of image URLS
			 * @return the saved image URIs, or null if any download failed
			 */
			protected List<Uri> fetchImages(String... urls) {
				List<Uri> uriList = new ArrayList<>(urls.length);

				try {
					for (String url : urls) {
						// Cancellation stops the loop and returns the files saved so far.
						if (isCancelled())
							break;

						// Picasso's `get()` blocks until the bitmap arrives, which is why this
						// runs on the background thread.
						Bitmap bitmap = Picasso.with(activity).load(url).get();

						if (bitmap == null)
							throw new Exception("Getting image failed : Bitmap null");

						File photoFile = FileUtils.createPhotoFile();
						Uri savedImage = Uri.fromFile(photoFile);

						FileOutputStream fos = new FileOutputStream(photoFile);
						// The finally block closes the stream even if compressing or flushing
						// throws.
						try {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
							fos.flush();
						} finally {
							fos.close();
						}
						// Tells the media scanner about the new file so galleries can list it.
						FileUtils.broadcastMediaScan(activity, savedImage);

						uriList.add(savedImage);
						publishProgress(uriList.size());
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure discards the whole list, so the callback receives null even if
					// earlier files were already written.
					uriList = null;
				}

				return uriList;
			}

			protected void deliverResult(@Nullable List<Uri> data) {
				// With no callback the result is dropped.
				if (finishCallback != null) {
					finishCallback.invoke(activity, data);
				}
			}
		}.execute(urls);
	}

	public boolean show(ImageView target, WebView gifImage, DsApiImageInfo image) {
		// Wraps the image in a post item with no embed, so only the gif branch or the plain image
		// branch can apply.
		return display(target, gifImage, null, new ViewPostItem(image, null));
	}

	public boolean display(final ImageView target, final WebView gifImage, final VideoPlayerView videoPlayer, ViewPostItem item) {
		// Stays true whenever the item has content, even if no branch below matches.
		boolean postItemFound = true;

		if (item == null || !item.hasContent()) {
			MessageUtils.hideViews(target, gifImage, videoPlayer);
			return false;
		}

		// Branch order matters: a gif is checked first, then a hosted video, then any other embed,
		// and finally a plain image.
		if (gifImage != null && item.isContentType("image/gif")) {
			// The url is HTML-encoded so quotes in it cannot break out of the src attribute; the
			// CSS shrinks the image to the view's width.
			String gifHtml = "<style>img { max-width: 100%; height: auto; width: auto;} </style> " +
					"<center><img src=\"" + TextUtils.htmlEncode(item.imageInfo.url) + "\"></img></center>";
			gifImage.loadDataWithBaseURL(null, gifHtml, "text/html", "utf-8", null);
			gifImage.setWebViewClient(webViewClient);
			gifImage.setVisibility(View.VISIBLE);
			// Consumes every touch so the web view neither scrolls nor zooms, and turns a finger
			// lift into a click on the parent.
			gifImage.setOnTouchListener(new View.OnTouchListener() {
				@Override public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP)
						((View) gifImage.getParent()).performClick();
					return true;
				}
			});
			MessageUtils.hideViews(target, videoPlayer);
		} else if (videoPlayer != null && item.hasEmbed() && PostMediaResolver.HostedVideoResolver.isHostedMedia(item.videoMedia)) {
			item.applyLayoutParams(videoPlayer.getLayoutParams());
			videoPlayer.setVisibility(View.VISIBLE);
			MessageUtils.hideViews(target, gifImage);

			// With a thumbnail, it is shown in place of the player, which stays invisible until
			// the thumbnail is tapped.
			if (item.hasImage()) {
				Picasso.with(getContext())
						.load(item.imageInfo.url)
						.into(target, new Callback() {
							@Override public void onSuccess() {
							}

							// On failure the image view takes the player's width and height, so
							// the space it occupies matches the player.
							@Override public void onError() {
								// Valid video image but failed to load,
								// so give it the video player's size
								ViewGroup.LayoutParams params = target.getLayoutParams();

								params.width = videoPlayer.getLayoutParams().width;
								params.height = videoPlayer.getLayoutParams().height;
								target.setLayoutParams(params);
							}
						});
				target.setVisibility(View.VISIBLE);
				videoPlayer.setVisibility(View.INVISIBLE);
				target.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						// Restores the thumbnail once playback stops.
						videoPlayer.setPlaybackListener(new VideoPlayerView.PlaybackListener() {
							@Override public void onPlaybackStopped() {
								target.setVisibility(View.VISIBLE);
							}
						});
						// A player with no height yet is first sized to match the thumbnail.
						if (videoPlayer.getLayoutParams().height < 1) {
							MessageUtils.matchSize(target, videoPlayer);
						}
						target.setVisibility(View.INVISIBLE);
						videoPlayer.setVisibility(View.VISIBLE);
						videoPlayer.performClick();
					}
				});
			}
		} else if (gifImage != null && item.hasEmbed()) {
			item.applyLayoutParams(gifImage.getLayoutParams());
			gifImage.setVisibility(View.VISIBLE);
			MessageUtils.hideViews(target, videoPlayer);
			// Embedded players get JavaScript, DOM storage, fullscreen chrome handling and an
			// automatic tap once the page loads.
			gifImage.setWebViewClient(new TouchSimulatingWebViewClient());
			gifImage.setWebChromeClient(chromeClient);
			gifImage.getSettings().setJavaScriptEnabled(true);
			gifImage.getSettings().setDomStorageEnabled(true);

			if (item.hasImage()) {
				Picasso.with(getContext())
						.load(item.imageInfo.url)
						.into(target, new VisibilityCallback(target));
				// The embed html is only loaded on the first tap of the thumbnail; until then the
				// web view stays gone.
				target.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						if (gifImage.getLayoutParams().height < 1) {
							MessageUtils.matchSize(target, gifImage);
						}
						gifImage.loadDataWithBaseURL(null, item.videoHtml, "text/html", "utf-8", null);
						target.setVisibility(View.GONE);
						gifImage.setVisibility(View.VISIBLE);
					}
				});
				gifImage.setVisibility(View.GONE);
			}
		} else if (target != null && item.hasImage()) {
			Picasso.with(getContext())
					.load(item.imageInfo.url)
					.into(target, new VisibilityCallback(target));

			MessageUtils.hideViews(gifImage, videoPlayer);
		}

		return postItemFound;
	}

	public Context getContext() {
		// Null if the context has been collected; throws if `from` was never called.
		return context.get();
	}

	/**
	 * Picasso rejects a second singleton, so this must run once and before any `Picasso.with`
	 * call.
	 */
	public void initPicasso(){
		this.picasso = new MemoryCache(cacheSize);

		// Configuring Picasso
		Picasso.setSingletonInstance(new Picasso.Builder(getContext())
				.memoryCache(picasso)
				.listener(new Picasso.Listener() {
					@Override
					public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
						Log.e(TAG, "onImageLoadFailed:"
								+ " picasso: " + picasso
								+ ", uri: " + uri
								+ ", exception: " + exception);
					}
				})
				.build());
	}

	/**
	 * Shows the image view when loading succeeds and hides it when loading fails.
	 */
	public static class VisibilityCallback implements Callback {
		/**
		 * Held weakly so a pending load does not keep a detached view alive.
		 */
		WeakReference<ImageView> imageView;

		public VisibilityCallback(ImageView imageView) {
			this.imageView = new WeakReference<>(imageView);
		}

		@Override public void onSuccess() {
			if (imageView.get() != null)
				imageView.get().setVisibility(View.VISIBLE);
		}

		@Override public void onError() {
			if (imageView.get() != null)
				imageView.get().setVisibility(View.GONE);
		}
	}

	private class MemoryCache extends LruCache {
		/**
		 * Picasso's LruCache measures `maxSize` in bytes of bitmap data.
		 */
		public MemoryCache(int maxSize) {
			super(maxSize);
		}

		@Override
		public void set(String key, Bitmap bitmap) {
			super.set(key, bitmap);
		}
	}

	// Simulates a tap in the middle of the page once it has finished loading.
	private class TouchSimulatingWebViewClient extends WebViewClient {
		/**
		 * Sends a down event and then an up event 2 ms later at the view's centre. The centre is
		 * found by integer division, so a width of 301 gives x = 150.
		 */
		@Override public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			long time = SystemClock.uptimeMillis();
			float x = view.getWidth()/2;
			float y = view.getHeight()/2;
			MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
			MotionEvent up = MotionEvent.obtain(time, time + 2, MotionEvent.ACTION_UP, x, y, 0);
			// Marking the events as pointer input makes the page treat them as a real tap.
			down.setSource(InputDevice.SOURCE_CLASS_POINTER);
			up.setSource(InputDevice.SOURCE_CLASS_POINTER);
			view.dispatchTouchEvent(down);
			view.dispatchTouchEvent(up);
		}
	}
}
