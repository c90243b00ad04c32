/*
 * Runs post-related API work off the main thread and hands the results back to a caller's Callback
 * or to share intents. Loading, importing and posting each build an AsyncTask on the thread-pool
 * executor. Its background step calls the DsApi, and its completion step passes the response
 * through runWhenReady to the callback along with getActivity(). Posting chains submitPost with an
 * optional image upload or a three-step video upload, and returns both responses in a PostResult.
 * Sharing flows from showPostMenu or share through sharePost, emailPost and shareWithShortenedUrl
 * to shareVia and onPathsToImageUri, and an integer share mode selects the intent.
 * Storage-permission requests park the item in pendingPost or pendingDocument, and
 * onRequestPermissionsResult replays the call according to the request code.
 */
package com.garlevio.android.voicestorm.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.CommentPermissions;
import com.garlevio.android.voicestorm.PopupMenuHelper;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.category.CategoryUi;
import com.garlevio.android.voicestorm.image.ImageLoader;
import com.garlevio.android.voicestorm.media.MediaMetadata;
import com.garlevio.android.voicestorm.media.MediaSource;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.android.voicestorm.util.FileUtils;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.android.voicestorm.util.ShareIntents;
import com.garlevio.android.voicestorm.viewpost.ViewPostFullActivity;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiDocument;
import com.garlevio.dsapi.v1.type.DsApiDocumentInfo;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostTag;
import com.garlevio.dsapi.v1.type.DsApiPostTags;
import com.garlevio.dsapi.v1.type.DsApiPosts;
import com.garlevio.dsapi.v1.type.DsApiProviderReaction;
import com.garlevio.dsapi.v1.type.DsApiShortenUrl;
import com.garlevio.dsapi.v1.type.DsApiStartUploadPostVideo;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Headless fragment that loads and shares posts.
 * The API calls take place in AsyncTasks, so a Callback
 * must be supplied when starting the operation.
 */
public class PostTaskFragment extends BaseUiTaskFragment {
	private static final String LOG_TAG = PostTaskFragment.class.getSimpleName();

	public static final String FRAGMENT_TAG = PostTaskFragment.class.getName() + ".FRAGMENT_TAG";

	/**
	 * Returns the fragment already registered under FRAGMENT_TAG, or adds a new one.
	 * setRetainInstance keeps that instance, with its pendingPost and pendingDocument fields,
	 * across configuration changes. The add is only committed, not executed at once, which is why
	 * share and showPostMenu flush pending transactions before using the fragment.
	 */
	public static PostTaskFragment findOrCreate(FragmentManager fragmentManager) {
		PostTaskFragment postTaskFragment = (PostTaskFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
		if (postTaskFragment == null) {
			postTaskFragment = new PostTaskFragment();
			postTaskFragment.setRetainInstance(true);
			fragmentManager.beginTransaction().add(postTaskFragment, FRAGMENT_TAG).commit();
		}
		return postTaskFragment;
	}
	
	/**
	 * Rejects a null id with NullPointerException and an empty one with IllegalArgumentException.
	 * The messages name loadPosts because loadPost and loadPosts both reach this check.
	 */
	private static void validatePostId(String postId) {
		if (postId == null) {
			throw new NullPointerException("PostTaskFragment: loadPosts: postId can't be null");
		}
		if (postId.isEmpty()) {
			throw new IllegalArgumentException("PostTaskFragment: loadPosts: postId can't be empty");
		}
	}
	
	/**
	 * Checks each id in turn, so the first bad entry throws. An empty list passes and still
	 * reaches the API call.
	 */
	private static void validatePostIds(List<String> postIds) {
		for (String postId : postIds) {
			validatePostId(postId);
		}
	}

	/**
	 * Loads a single post.
	 * The response listener will receive a DsApiResponse<DsApiPosts>.
	 *
	 * @param postId   Id of the post
	 * @param callback Will be called with the result
	 */
	public void loadPost(final String postId, final Callback callback) {
		// Validated here so that a bad id fails on the caller's thread before the list is built.
		// loadPosts then checks it a second time.
		validatePostId(postId);

		List<String> postIds = new ArrayList<>(1);
		postIds.add(postId);

		// The callback therefore receives a one-element id list next to the response, the same
		// shape that loadPosts delivers.
		loadPosts(postIds, callback);
	}
	
	/**
	 * Loads a list of post ids.
	 * The response listener will receive a DsApiResponse<DsApiPosts> and the list of post ids.
	 *
	 * @param postIds  List of post ids to load
	 * @param callback Will be called with the result
	 */
	public void loadPosts(final List<String> postIds, @NonNull final Callback callback) {
		// Validation runs before the task starts, so invalid ids throw synchronously rather than
		// inside doInBackground.
		validatePostIds(postIds);

		new AsyncTask<Void, Void, DsApiResponse<DsApiPosts>>() {
			@Override
			protected DsApiResponse<DsApiPosts> doInBackground(Void... params) {
				DsApiResponse<DsApiPosts> response = com.garlevio.dsapi.v1.ApiCalls.getPosts(postIds, 209, null);
				com.garlevio.dsapi.v1.ApiResponses.logResponse(LOG_TAG, "getPosts", response);
				return response;
			}

			@Override
			protected void onPostExecute(final DsApiResponse<DsApiPosts> response) {
				// The response goes through runWhenReady rather than straight to the callback, and
				// getActivity() is read inside the Runnable when it runs, not when the task
				// finished.
				runWhenReady(new Runnable() {
					@Override
					public void run() {
						// The original id list is passed back so the caller can match the returned
						// posts to what it asked for.
						callback.invoke(getActivity(), response, postIds);
					}
				});
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Loads post tags.
	 * The response listener will receive a DsApiResponse<DsApiPostTags>.
	 *
	 * @param callback Will be called with the result
	 */
	public void loadPostTags(@NonNull final Callback callback) {
		new AsyncTask<Void, Void, DsApiResponse<DsApiPostTags>>() {
			@Override
			protected DsApiResponse<DsApiPostTags> doInBackground(Void... params) {
				DsApiResponse<DsApiPostTags> response = com.garlevio.dsapi.v1.ApiCalls.getPostTags();
				com.garlevio.dsapi.v1.ApiResponses.logResponse(LOG_TAG, "getPostTags", response);
				return response;
			}

			@Override
			protected void onPostExecute(final DsApiResponse<DsApiPostTags> response) {
				runWhenReady(new Runnable() {
					@Override
					public void run() {
						callback.invoke(getActivity(), response);
					}
				});
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Downloads a document through the system DownloadManager once storage permission is held. A
	 * null documentInfo is only logged. Without WRITE_EXTERNAL_STORAGE the document is parked in
	 * pendingDocument and request code 9 is used, so onRequestPermissionsResult calls this method
	 * again after a grant. With permission, getDocument runs in the background and its URL is
	 * enqueued as a visible download.
	 */
	public void downloadDocument(final DsApiDocumentInfo documentInfo) {

		if (documentInfo == null) {
			Log.i(LOG_TAG, "documentInfo is null");
			return;
		}

		runWhenReady(new Runnable() {
			@Override
			public void run() {

				// first check if we have permission to the storage
				if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					pendingDocument = documentInfo;
					requestPermissions(new String[]{
							Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9);
				} else {

					// The message appears as soon as the task is started, before getDocument
					// returns or anything is enqueued.
					MessageUtils.showMessage(getContext(), getString(R.string.document_downloaded));

					// permission is granted, download the file
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							DsApiResponse<DsApiDocument> response = com.garlevio.dsapi.v1.ApiCalls.getDocument(documentInfo.id);

							if (com.garlevio.dsapi.v1.ApiResponses.isSuccessful(response)) {
								// download the file

								DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
								// The download source is the URL from the API response, while the
								// mime type and title come from the caller's documentInfo.
								DownloadManager.Request request = new DownloadManager.Request(Uri.parse(response.result.url));
								request.allowScanningByMediaScanner();
								request.setMimeType(documentInfo.mimeType);
								request.setTitle(documentInfo.fileName);
								request.setVisibleInDownloadsUi(true);
								// The system notification stays visible after the download
								// completes.
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
								dm.enqueue(request);

							} else {
								// A failed getDocument goes to handleApiError with no retry
								// callback, so the download is not re-attempted automatically.
								handleApiError(true, null, null, response.error);
							}

							return null;
						}

					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
	}

	/**
	 * Reports a post-view event. The reason string must equal a UserActivityReasonEnum constant
	 * name, because valueOf throws IllegalArgumentException for anything else; a null reason falls
	 * back to Organic. On failure, handleApiError receives a callback created from the string
	 * "sendEventPostViewed" and these three arguments, so that string and the parameter order must
	 * stay in step with this method.
	 */
	@CallbackKeep
	public void sendEventPostViewed(final String postId, final String reason, final String detail) {
		runWhenReady(new Runnable() {
			@Override
			public void run() {
				new AsyncTask<Void, Void, DsApiResponse<DsApiSuccess>>() {
					@Override
					protected DsApiResponse<DsApiSuccess> doInBackground(Void... params) {
						return com.garlevio.dsapi.v1.ApiCalls.postEventPostViewed(postId, null, DsApiEnums.UserActivitySourceEnum.Android, reason != null ? DsApiEnums.UserActivityReasonEnum.valueOf(reason) : DsApiEnums.UserActivityReasonEnum.Organic, detail);
					}

					@Override
					protected void onPostExecute(DsApiResponse<DsApiSuccess> response) {
						if (com.garlevio.dsapi.v1.ApiResponses.isSuccessful(response)) {
							// The post is marked only after the server accepted the event, so a
							// failed send leaves it unmarked in DataStore.
							DataStore.markPostViewed(postId);
						} else {
							handleApiError(false, null, createCallback("sendEventPostViewed").withArgs(postId, reason, detail), response.error);
						}
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}

	/**
	 * Sends a discussion-viewed event only when the post is cached in DataStore, has internal
	 * discussions enabled and is Published; otherwise it returns without any call. Unlike
	 * sendEventPostViewed, the task starts at once without runWhenReady, and error handling
	 * happens inside doInBackground with a retry callback named after this method. The reason
	 * string follows the same valueOf rule.
	 */
	@CallbackKeep
	public void sendEventDiscussionViewed(final String postId, final String reason, final String detail) {
		DsApiPost post = DataStore.getPost(postId);
		if (post != null && post.internalDiscussionsEnabled && post.getApprovalState() == DsApiEnums.ApprovalStateEnum.Published) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					DsApiResponse<DsApiSuccess> response = com.garlevio.dsapi.v1.ApiCalls.postEventDiscussionViewed(postId, null, DsApiEnums.UserActivitySourceEnum.Android, reason != null ? DsApiEnums.UserActivityReasonEnum.valueOf(reason) : DsApiEnums.UserActivityReasonEnum.Organic, detail);
					if (!com.garlevio.dsapi.v1.ApiResponses.isSuccessful(response)) {
						handleApiError(false, null, createCallback("sendEventDiscussionViewed").withArgs(postId, reason, detail), response.error);
					}
					return null;
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Requests an imported post from DsApi
	 * The response listener will receive the url, the extras and a DsApiResponse<DsApiPost>.
	 *
	 * @param url      post import URL
	 * @param extras   Optional Bundle that will be passed back to the callback unchanged.
	 * @param callback Will be called with the result
	 */
	public void importPost(final String url, final Bundle extras, @NonNull final Callback callback) {

		new AsyncTask<Void, Void, DsApiResponse<DsApiPost>>() {
			@Override
			protected DsApiResponse<DsApiPost> doInBackground(Void... params) {
				// Only the URL is sent; every other import option is null.
				DsApiResponse<DsApiPost> response = com.garlevio.dsapi.v1.ApiCalls.postPostImport(url, null, null, null, null, null, null);

				// post import reports its own rate limit error code
				ErrorMessages.replaceErrorCode(response.error, "rate_limited", "rate_limited_post_import");

				// The error code is renamed before logging and before the callback, so both see
				// rate_limited_post_import instead of rate_limited.
				com.garlevio.dsapi.v1.ApiResponses.logResponse(LOG_TAG, "postPostImport", response);
				return response;
			}

			@Override
			protected void onPostExecute(final DsApiResponse<DsApiPost> response) {
				runWhenReady(new Runnable() {

					@Override
					public void run() {
						callback.invoke(getActivity(), url, extras, response);
					}

				});

			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Posts a new post, optionally with an image or a video.
	 * The response listener will receive the post response and the image or video upload response.
	 *
	 * @param context        current context
	 * @param receipient     recipient of the post
	 * @param communityId    community to post into
	 * @param title          Title of the new post
	 * @param tags           List of DsApiPostTag
	 * @param post           All the post body info
	 * @param pageId         page id, if any
	 * @param isEdit         whether an existing post is edited
	 * @param uploadImageUri an Uri for an image to be posted
	 * @param mediaSource    source to the video to be posted
	 * @param assetLabelIds  asset label ids
	 * @param callback       Will be called with the result
	 */
	public void postPost(final Context context, final String receipient, final String communityId, final String title,
	                     final List<DsApiPostTag> tags, final DsApiPost post, final Long pageId, final boolean isEdit, final Uri uploadImageUri,
	                     final MediaSource mediaSource, final List<Long> assetLabelIds,
	                     @NonNull final Callback callback) {

		new AsyncTask<Void, Integer, PostResult>() {
			@Override
			protected PostResult doInBackground(Void... params) {
				// Uploads need response.result.postId, so they run only after a successful submit.
				// On failure imageResponse stays null and the callback receives null as the upload
				// response.
				DsApiResponse<DsApiPost> response = submitPost(receipient, communityId, title, tags, post, pageId, isEdit, assetLabelIds);
				DsApiResponse<DsApiSuccess> imageResponse = null;
				if (com.garlevio.dsapi.v1.ApiResponses.isSuccessful(response)) {
					String uploadImageUrlStr = null;
					if (uploadImageUri != null) {
						imageResponse = uploadPostImage(context, response.result.postId, uploadImageUri);
						uploadImageUrlStr = uploadImageUri.toString();
					}
					// The Video type is set on the returned post only. submitPost already chose
					// its post URL from the type of the post that was passed in.
					if (mediaSource != null) { // post with a video; its upload response replaces the image's
						response.result.setPostType(DsApiEnums.ArticleTypeEnum.Video);
						imageResponse = uploadPostVideo(context, response.result.postId, mediaSource);
					}
					// update photo url from local
					if (com.garlevio.dsapi.v1.ApiResponses.isSuccessful(imageResponse) && !TextUtils.isEmpty(uploadImageUrlStr)) {
						// Reached only when an image Uri was given and the last upload response
						// succeeded. The local Uri string then becomes the returned post's
						// "Original" image URL. Example: with both an image and a video,
						// imageResponse holds the video's response, so a successful video upload
						// also sets this URL.
						DsApiImageInfo imageInfo = new DsApiImageInfo();
						imageInfo.url = uploadImageUrlStr;
						response.result.images.put("Original", imageInfo);
					}
				}
				return new PostResult(response, imageResponse);
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
			}

			@Override
			protected void onPostExecute(final PostResult uploadResponse) {
				runWhenReady(new Runnable() {

					@Override
					public void run() {
						callback.invoke(getActivity(), uploadResponse.postResponse, uploadResponse.uploadResponse);
					}

				});
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Carries both responses from doInBackground to onPostExecute, because AsyncTask has a single
	 * result type. uploadResponse is null when the submit failed or when neither an image nor a
	 * video was given.
	 */
	private static class PostResult {
		DsApiResponse<DsApiPost> postResponse;
		DsApiResponse<DsApiSuccess> uploadResponse;

		public PostResult(DsApiResponse<DsApiPost> response, DsApiResponse<DsApiSuccess> imageResponse) {
			postResponse = response;
			uploadResponse = imageResponse;
		}
	}

	/**
	 * Picks the upload by Uri scheme. Web schemes, as judged by ObjectUtils.isWebScheme, send only
	 * the URL. Content and file Uris are read into memory and uploaded as bytes, with scheme names
	 * compared case-insensitively. Any other scheme, or a read that yields null, logs a warning
	 * and returns null, which postPost passes on as the upload response.
	 */
	@WorkerThread
	private DsApiResponse<DsApiSuccess> uploadPostImage(Context context, String postId, Uri uploadImageUri) {
		String uriScheme = uploadImageUri.getScheme();
		DsApiResponse<DsApiSuccess> response = null;
		if (ObjectUtils.isWebScheme(uriScheme)) {
			// remote image, only its url is sent
			response = com.garlevio.dsapi.v1.ApiCalls.postPostImageUrl(postId, uploadImageUri.toString());
			com.garlevio.dsapi.v1.ApiResponses.logResponse(LOG_TAG, "postPostImageUrl", response);
		} else {
			byte[] imageData = null;
			if ("content".equalsIgnoreCase(uriScheme)) {
				imageData = FileUtils.readContentUriBytes(context, uploadImageUri);

			} else if ("file".equalsIgnoreCase(uriScheme)) {
				imageData = FileUtils.readFileBytes(context, uploadImageUri.getPath());

			}
			if (imageData != null) {
				String mimeType = context.getContentResolver().getType(uploadImageUri);
				// getType can return null, for example for a file Uri, so image/jpeg is the
				// fallback mime type.
				if (mimeType == null) {
					mimeType = "image/jpeg";
				}
				response = com.garlevio.dsapi.v1.ApiCalls.putPostImage(postId, imageData, mimeType);
				com.garlevio.dsapi.v1.ApiResponses.logResponse(LOG_TAG, "putPostImage", response);
			} else {
				Log.w(LOG_TAG, "postPost: unable to process Uri scheme: " + uriScheme);
			}
		}
		return response;
	}

	/**
	 * Uploads a video in three steps. postPostStartVideo announces the content type and byte
	 * length and returns an upload URL and a ticket. uploadMedia streams the bytes to that URL.
	 * postPostCompleteVideo then finalizes the upload with the ticket plus the width, height and
	 * duration from MediaMetadata. The complete step runs only if streaming succeeded.
	 */
	@WorkerThread
	private DsApiResponse<DsApiSuccess> uploadPostVideo(Context context, String postId, MediaSource mediaSource) {
		DsApiResponse<DsApiSuccess> uploadResponse;
		long length = 0L;
		// File sources keep this default type, while Uri sources replace it with the content
		// resolver's type.
		String contentType = "video/mp4";

		if (mediaSource instanceof MediaSource.FileMediaSource) {
			File videoFile = ((MediaSource.FileMediaSource) mediaSource).getFile();
			length = videoFile.length();
		} else if (mediaSource instanceof MediaSource.UriMediaSource) {
			Uri videoUri = ((MediaSource.UriMediaSource) mediaSource).getUri();
			length = ObjectUtils.getContentLength(VoiceStormApp.getInstance(), videoUri);
			contentType = context.getContentResolver().getType(videoUri);
		} else {
			// Any other MediaSource type fails before the server is contacted, which also means
			// openMediaStream is never given one.
			return new DsApiResponse<>(new DsApiError("invalid_media_source"), null);
		}

		DsApiResponse<DsApiStartUploadPostVideo> response = com.garlevio.dsapi.v1.ApiCalls.postPostStartVideo(postId, contentType, length);
		com.garlevio.dsapi.v1.ApiResponses.logResponse("PostTaskFragment", "postPostStartVideo", response);
		if (com.garlevio.dsapi.v1.ApiResponses.isSuccessful(response)) {
			// The listener discards progress reports.
			uploadResponse = uploadMedia(context, mediaSource, response.result.url, contentType, length, new FileUtils.ProgressListener() {
				@Override
				public void onProgress(int status) {
					// progress is not shown
				}
			});
			if (com.garlevio.dsapi.v1.ApiResponses.isSuccessful(uploadResponse)) {
				MediaMetadata metadata = MediaMetadata.forSource(mediaSource);
				int width = metadata.getWidth();
				int height = metadata.getHeight();
				long duration = metadata.getDuration();

				uploadResponse = com.garlevio.dsapi.v1.ApiCalls.postPostCompleteVideo(postId, response.result.ticket, width, height, contentType, duration);
				com.garlevio.dsapi.v1.ApiResponses.logResponse("PostTaskFragment", "postPostCompleteVideo", uploadResponse);
			}
		} else {
			// A failed start is converted into a DsApiSuccess response that carries the same error
			// and exception.
			uploadResponse = new DsApiResponse<>(response.error, response.exception);
		}

		return uploadResponse;
	}

	/**
	 * Turns FileUtils.uploadStream's boolean into a response: true becomes a DsApiSuccess and
	 * false becomes an upload_video_error. An IOException, including the FileNotFoundException
	 * from openMediaStream, becomes a response that carries the exception.
	 */
	private DsApiResponse<DsApiSuccess> uploadMedia(Context context, MediaSource mediaSource, String targetUrl, String contentType, long length, FileUtils.ProgressListener progressListener) {
		DsApiResponse<DsApiSuccess> uploadResponse;
		try {
			InputStream uploadStream = openMediaStream(context, mediaSource);
			if (FileUtils.uploadStream(uploadStream, targetUrl, contentType, length, progressListener)) {
				uploadResponse = new DsApiResponse<>(new DsApiSuccess());
			} else {
				uploadResponse = new DsApiResponse<>(new DsApiError("upload_video_error"));
			}
		} catch (IOException e) {
			Log.e("PostTaskFragment", "uploadMedia: uploading " + mediaSource, e);
			uploadResponse = new DsApiResponse<>(e);
		}
		return uploadResponse;
	}

	/**
	 * Opens a FileInputStream for file sources and a content-resolver stream for Uri sources; any
	 * other type yields null.
	 */
	private static InputStream openMediaStream(Context context, MediaSource mediaSource) throws FileNotFoundException {
		InputStream uploadStream = null;
		if (mediaSource instanceof MediaSource.FileMediaSource) {
			File videoFile = ((MediaSource.FileMediaSource) mediaSource).getFile();
			uploadStream = new FileInputStream(videoFile);
		} else if (mediaSource instanceof MediaSource.UriMediaSource) {
			Uri videoUri = ((MediaSource.UriMediaSource) mediaSource).getUri();
			uploadStream = context.getContentResolver().openInputStream(videoUri);
		}
		return uploadStream;
	}


	/**
	 * Builds and sends the postPost call for a new or an edited post, and it mutates the passed
	 * post when that post is a link. Link posts are forced to Pending approval and made
	 * non-sharable, with their permalink as the post URL, and those two values are sent even for
	 * new posts. Fields written as "isEdit ? value : null", such as the dates, points, share
	 * texts, language and author, are sent only when editing.
	 */
	private static DsApiResponse<DsApiPost> submitPost(String receipient, String communityId, String title, List<DsApiPostTag> tags, DsApiPost post, Long pageId, boolean isEdit, List<Long> assetLabelIds) {
		String postUrlStr = null;

		boolean isLink = false;
		if (CategoryUi.isLinkPost(post)) {
			isLink = true;
			post.setApprovalState(DsApiEnums.ApprovalStateEnum.Pending);
			postUrlStr = post.permaLink;
			post.sharable = false;
		}

		// video posts send their permalink as post url
		if (post.getPostType() == DsApiEnums.ArticleTypeEnum.Video) {
			postUrlStr = post.permaLink;
		}

		String provider = post.provider;
		// New posts with no provider, or with GenericUrl in any letter case, are sent as InApp,
		// while edits keep the stored provider even if it is empty. Example: provider "genericurl"
		// on a new post becomes "InApp".
		if (!isEdit && (TextUtils.isEmpty(provider) || provider.equalsIgnoreCase("GenericUrl"))) {
			provider = "InApp";
		}

		DsApiResponse<DsApiPost> response = com.garlevio.dsapi.v1.ApiCalls.postPost(
			communityId,
			post.tagLine,
			post.content,
			title,
			post.location,
			post.permaLink,
			null,
			receipient,
			postUrlStr,
			post.getPostType(),
			post.getPostBylineType(),
			provider,
			isEdit || isLink ? post.getApprovalState() : null,
			post.getDisplayMode(),
			isEdit || isLink ? post.sharable : null,
			isEdit ? post.modifiedDate : null,
			isEdit ? post.startDate : null,
			isEdit ? post.endDate : null,
			post.eventStartDate,
			post.eventEndDate,
			post.providerTimeStamp,
			isEdit ? post.receivedPublishPoints : null,
			isEdit ? post.suggestedShareText : null,
			isEdit ? post.shortSuggestedShareText : null,
			isEdit ? post.sharePoints : null,
			isEdit ? post.clickPoints : null,
			post.providerPostId,
			post.pageTemplateId,
			isEdit ? post.classification : null,
			pageId,
			isEdit ? post.shareWithImages : null,
			isEdit ? post.shareImagesOnly : null,
			null,
			post.links,
			tags,
			post.media,
			isEdit ? post.largeImageAssetId : null,
			isEdit ? post.language : null,
			null,
			isEdit ? post.author : null,
			null,
			null,
			assetLabelIds,
			null);
		com.garlevio.dsapi.v1.ApiResponses.logResponse(LOG_TAG, "postPost", response);
		return response;
	}

	/**
	 * Returns false for a null post or when the activity is a ViewPostFullActivity. Share
	 * permissions are not checked here.
	 */
	public static boolean canShare(FragmentActivity activity, DsApiPost post) {
		return post != null && !(activity instanceof ViewPostFullActivity);
	}

	/**
	 * Flushes pending transactions so a freshly added fragment is attached, then opens the menu
	 * with no anchor and no callbacks, so the menu falls back to the toolbar.
	 */
	public void share(@NonNull DsApiPost post) {
		getFragmentManager().executePendingTransactions();
		showPostMenu(post, null);
	}

	/**
	 * Native sharing needs a shareable post, one not limited to image-only sharing, and the
	 * community's enableNativeMobileSharing flag.
	 */
	private boolean canShareNatively(DsApiPost post) {
		return CommentPermissions.isShareable(post) && !post.shareImagesOnly && com.garlevio.dsapi.v1.DsApiConfig.getInstance().getCommunityInfo().enableNativeMobileSharing;
	}

	/**
	 * E-mail sharing uses the same two post checks as native sharing, gated by the community's
	 * enableShareByEmail flag instead.
	 */
	private boolean canShareByEmail(DsApiPost post) {
		return CommentPermissions.isShareable(post) && !post.shareImagesOnly && com.garlevio.dsapi.v1.DsApiConfig.getInstance().getCommunityInfo().enableShareByEmail;
	}

	/**
	 * Builds a popup whose items depend on the post and the user, then dispatches a selection by
	 * menu id. Ids 4 to 6 do nothing, and any id outside 1 to 7 is treated as a reaction.
	 */
	public void showPostMenu(@NonNull final DsApiPost post, @Nullable View anchor, @NonNull final Callback... callbacks) {

		getFragmentManager().executePendingTransactions();

		final PopupMenuHelper.PopupMenuBuilder menuBuilder = PopupMenuHelper.createBuilder(getContext());

		if (canShareNatively(post)) {
			menuBuilder.addItem(1, R.string.post_menu_more_options);
		}
		if (canShareByEmail(post)) {
			menuBuilder.addItem(3, R.string.post_menu_email_post);
		}

		DsApiSession session = DsApiSession.getInstance();
		// Broadcast is offered with broadcast-edit permission or with the organization-management
		// privilege.
		if (session.getUserPermissions().editBroadcast
				|| session.getUserPrivileges().canManageOrganization) {
			menuBuilder.addItem(2, getString(R.string.post_menu_broadcast));
		}

		// Report is always offered, whatever the share settings.
		menuBuilder.addItem(7, R.string.post_menu_report);

		if (anchor == null) {
			// With no anchor, the menu attaches to the action menu view of the host activity's
			// toolbar.
			anchor = PopupMenuHelper.findActionMenuView(hostActivity.getToolbar());
		}

		menuBuilder.setAnchorView(anchor);
		menuBuilder.setListener(new PopupMenuHelper.MenuItemClickListener() {

			@Override
			public void onItemSelected(int menuId, String title, View anchor, int actionId) {

				switch (menuId) {
					case 1:
						sharePost(post);
						break;

					// Opens broadcast composition with this post's id in the bundle under the
					// PostId key.
					case 2:
						// broadcast post
						ActivityNavigator.launch(getActivity(), ActivityNavigator.Destination.BroadcastCompose, BundleBuilder.create().putString("com.garlevio.android.voicestorm.PostId", post.postId).build());
						break;

					case 3:
						emailPost(post);
						break;

					case 4:
					case 5:
					case 6:
						// noop
						break;

					case 7: // Report
						// Reporting goes through the short-URL path with share mode 4, so shareVia
						// builds the report e-mail. Title and text are null because the report
						// reads the cached post's title itself.
						shareWithShortenedUrl(post.postId, null, null, 4);
						break;

					default: {
						// Reaction menu: report the selected reaction to the callback
						DsApiProviderReaction[] reactions = CommentPermissions.getReactions(getContext(), post);
						if (reactions != null && reactions.length > 0) {
							// Reaction ids are offset by 99: menu id 99 selects reactions[0] and
							// 100 selects reactions[1]. Only the first callback given to
							// showPostMenu receives the post id and the reaction type.
							DsApiProviderReaction reaction = reactions[menuId - 99];
							callbacks[0].invoke(getActivity(), post.postId, reaction.getReactionType());
						}
						break;
					}
				}
			}
		});

		menuBuilder.build().show();
	}

	/**
	 * Chooses the share path. Without a local post image, it shares text and a short URL in mode
	 * 2. With an image it first needs storage permission, and otherwise parks the post under
	 * request code 3. Once permission is held, image-only posts share just the image, and other
	 * posts use mode 3, which makes shareVia download the image.
	 */
	private void sharePost(DsApiPost post) {
		if (post == null) {
			Log.i(LOG_TAG, "post is null");
			return;
		} else {
			if (post.images == null || post.images.get("imageSizePostLocal") == null) {
				// no image for post, just do regular share
				shareWithShortenedUrl(post.postId, post.title, pickShareText(post), 2);
			} else {
				if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

					pendingPost = post;
					requestPermissions(new String[]{
							Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
				} else {
					// permission is granted... so we can download the image...
					if (post.shareImagesOnly) {
						// Mode 2 here reaches onPathsToImageUri, which shares the image alone.
						shareImage(post, 2);
					} else {
						shareWithShortenedUrl(post.postId, post.title, pickShareText(post), 3);
					}
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		// For every permission request, we need to retry the call
		// Request codes 3, 6 and 9 retry sharing, e-mailing and the document download
		if (requestCode % 3 == 0) {
			// Only the first grant result is checked, matching the single permission requested. A
			// denial, or an empty result array, runs nothing and leaves the parked item in place.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Example: code 6 passes 6 % 3 == 0, and 6 / 3 == 2, so emailPost runs with
				// pendingPost.
				if (requestCode / 3 == 1) {
					sharePost(pendingPost);
				} else if (requestCode / 3 == 2) {
					emailPost(pendingPost);
				} else if (requestCode / 3 == 3) {
					downloadDocument(pendingDocument);
				}
			}
		}
	}

	/**
	 * Prefers a random entry from suggestedShareTextList; with three entries, nextInt(3) yields 0,
	 * 1 or 2. A null or empty list falls back to suggestedShareText, then to description, which
	 * may itself be empty.
	 */
	private String pickShareText(DsApiPost post) {
		String output;
		if (post.suggestedShareTextList != null && !post.suggestedShareTextList.isEmpty()) {
			Random r = new Random();
			int random = r.nextInt(post.suggestedShareTextList.size());
			output = post.suggestedShareTextList.get(random);

		} else if (!TextUtils.isEmpty(post.suggestedShareText)) {
			output = post.suggestedShareText;
		} else {
			output = post.description;
		}
		return output;
	}

	/**
	 * Holds the post while a storage-permission request for sharing (code 3) or e-mailing (code 6)
	 * is outstanding. A later request overwrites it.
	 */
	DsApiPost pendingPost;

	/**
	 * Holds the document while the code 9 permission request is outstanding.
	 */
	DsApiDocumentInfo pendingDocument;

	/**
	 * Non-sharable posts skip the API and go straight to shareVia with no short URL. Otherwise,
	 * shortenPostUrl runs in the background with the share text, and its shortUrl goes to shareVia
	 * with the same mode. The post must be cached in DataStore, because its sharable flag is read
	 * first.
	 */
	private void shareWithShortenedUrl(final String postId, final String title, final String text, final int shareMode) {
		if (!DataStore.getPost(postId).sharable) {
			shareVia(postId, title, text, null, shareMode);
		} else {
			new AsyncTask<Void, Void, DsApiResponse<DsApiShortenUrl>>() {
				// This field initializer runs when the anonymous task is created, so the dialog
				// appears on the calling thread before execution. onPostExecute looks the dialog
				// up again by tag rather than using this reference.
				MessageDialog dialog = MessageDialog.showDialog(getActivity(), getString(R.string.post_menu_getting_shorten_url), true);

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected DsApiResponse<DsApiShortenUrl> doInBackground(Void... params) {
					return com.garlevio.dsapi.v1.ApiCalls.shortenPostUrl(postId, true, false, null, text, null, DsApiEnums.UserActivitySourceEnum.Android, DsApiEnums.UserActivityReasonEnum.Organic, null);
				}

				@Override
				protected void onPostExecute(final DsApiResponse<DsApiShortenUrl> response) {
					// Any exception thrown while dismissing or scheduling is only printed, and in
					// that case the share does not happen.
					try {
						dialog = (MessageDialog) getFragmentManager().findFragmentByTag(MessageDialog.FRAGMENT_TAG);
						if (dialog != null)
							dialog.dismiss();
						runWhenReady(new Runnable() {
							@Override
							public void run() {
								if (response.result != null) {
									// A failed shorten leaves response.result null; that case is
									// routed to handleApiError.
									shareVia(postId, title, text, response.result.shortUrl, shareMode);
								} else {
									com.garlevio.dsapi.v1.ApiResponses.logResponse(LOG_TAG, "shortenPostUrl", response);
									// The default error text is passed for use when the response's
									// own error gives none.
									handleApiError(true, getString(R.string.post_menu_getting_shorten_url_error_default), null, response.error);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Joins the text and the short URL with a line break; for example, text "Read this" and URL u
	 * give "Read this", a newline, then u. Empty text gives the URL alone, and an empty URL leaves
	 * the text unchanged. The mode then picks the intent, and any mode other than 1, 2 or 4
	 * downloads the post image and continues in onPathsToImageUri with mode 3.
	 */
	private void shareVia(final String postId, final String title, final String text, final String shortSuggestedShareText, final int shareMode) {
		String shareableText = text;
		if (!TextUtils.isEmpty(shortSuggestedShareText)) {
			shareableText = TextUtils.isEmpty(text) ? shortSuggestedShareText : text + "\n" + shortSuggestedShareText;
		}

		Intent chooser;
		switch (shareMode) {
			case 1: // Email
				chooser = ShareIntents.createEmailIntent(title, shareableText, null, null);
				getActivity().startActivity(Intent.createChooser(chooser, getString(R.string.dialog_title_share)));
				break;

			case 2:
				// text/URL only
				DsApiCommunityInfo communityInfo = DsApiConfig.getInstance().getCommunityInfo();
				// The share intent is built with the community's e-mail and native-sharing flags.
				chooser = ShareIntents.createShareIntent(getActivity(), title, shareableText, communityInfo.enableShareByEmail, communityInfo.enableNativeMobileSharing);
				getActivity().startActivity(chooser);
				break;

			case 4:
				// Report by email
				String title2 = getString(R.string.rpe_subject, DataStore.getPost(postId).title);
				// The report body holds a user line, the community name, the short URL when one
				// was obtained, and a closing description prompt, each ended by the platform line
				// separator.
				StringBuilder reportSb = new StringBuilder();
				String newLine = System.getProperty("line.separator");

				DsApiUser me = DsApiHelper.getInstance(getContext()).getSession().getUser();
				// With neither a name nor an e-mail the user is shown as anonymous. Otherwise the
				// display name is preferred, falling back to the e-mail, and the e-mail is
				// appended when present. Example: an empty name with an e-mail set shows the
				// e-mail both as the name and as the continuation.
				if (TextUtils.isEmpty(me.displayName) && TextUtils.isEmpty(me.email)) {
					reportSb.append(getString(R.string.anonymous_user));
				} else {
					String userName = TextUtils.isEmpty(me.displayName) ? me.email : me.displayName;
					String email = me.email;

					// build the string to display to include continued info
					if (!TextUtils.isEmpty(userName)) {
						reportSb.append(getString(R.string.rpe_body_user_display, userName));
						if (!TextUtils.isEmpty(email)) {
							reportSb.append(getString(R.string.rpe_body_user_continued, email));
						}
					}
				}

				reportSb.append(newLine);
				reportSb.append(getString(R.string.rpe_body_community, DsApiConfig.getInstance().getCommunityInfo().communityName)).append(newLine);
				if (!TextUtils.isEmpty(shortSuggestedShareText)) {
					reportSb.append(getString(R.string.rpe_body_post, shortSuggestedShareText)).append(newLine);
				}
				reportSb.append(getString(R.string.rpe_body_description)).append(newLine);

				// The report goes to a fixed support address as the recipient, with no attachment.
				Intent chooser2 = Intent.createChooser(ShareIntents.createEmailIntent(title2, reportSb, new String[]{"help@support.example"}, null), getString(R.string.report_post));
				getActivity().startActivity(chooser2);
				break;

			default: {
				// share together with the post image
				DsApiPost post = DataStore.getPost(postId);

				// Without a cached post, nothing is shared.
				if (post == null)
					break;

				// The callback named onPathsToImageUri receives the title, the combined text and
				// mode 3, followed by the downloaded Uris.
				ImageLoader.downloadImages(getActivity(), createCallback("onPathsToImageUri").withArgs(title, shareableText, 3), post.images.get("imageSizePostLocal").url);
				break;
			}
		}
	}

	/**
	 * Invoked by name through a callback from ImageLoader, with the downloaded image Uris appended
	 * after the bound arguments; only the first Uri is used. Mode 1 e-mails the image with the
	 * title and text, and mode 2 shares the image alone. Any other mode builds an image send
	 * intent restricted to one app package and passes it to createShareIntent together with the
	 * title, the text and the community sharing flags.
	 */
	@CallbackKeep
	public void onPathsToImageUri(final String postTitle, final String postDescription, final int shareMode, List<Uri> uris) {
		switch (shareMode) {
			case 1: {
				// Standard email
				Intent emailIntent = ShareIntents.createEmailIntent(postTitle, postDescription, null, uris.get(0));
				getActivity().startActivity(Intent.createChooser(emailIntent, getString(R.string.share_sheet_image_only)));
				break;
			}

			case 2:
				getActivity().startActivity(ShareIntents.createImageShareIntent(getActivity(), uris.get(0)));
				break;

			default:
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
				shareIntent.setPackage("com.instagram.android"); // targets the Instagram app
				DsApiCommunityInfo communityInfo = DsApiConfig.getInstance().getCommunityInfo();
				getActivity().startActivity(ShareIntents.createShareIntent(getActivity(), postTitle, postDescription, communityInfo.enableShareByEmail, communityInfo.enableNativeMobileSharing, shareIntent));
				break;
		}
	}

	/**
	 * Image-only posts e-mail the downloaded image in mode 1 with an empty subject and text. That
	 * path needs storage permission, and without it the post is parked under request code 6. Other
	 * posts e-mail the share text and short URL through mode 1 of shareVia.
	 */
	private void emailPost(DsApiPost post) {
		if (post.shareImagesOnly) {
			if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				pendingPost = post;
				requestPermissions(new String[]{
						Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
			} else {
				// permission is granted... so we can download the image...
				shareImage(post, 1);
			}
		} else {
			shareWithShortenedUrl(post.postId, post.title, pickShareText(post), 1);
		}
	}

	/**
	 * Downloads the post's local image and reaches onPathsToImageUri with an empty title and text,
	 * so the via value alone decides the intent. The post must have an imageSizePostLocal entry.
	 */
	private void shareImage(DsApiPost post, int via) {
		ImageLoader.downloadImages(getActivity(), createCallback("onPathsToImageUri").withArgs("", "", via), post.images.get("imageSizePostLocal").url);
	}

}
