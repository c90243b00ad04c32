/*
 * Runs the network work of the broadcast compose screens off the main thread and hands results
 * back to the screen through Callback objects. Most methods first pass their work through
 * runWhenReady, then either queue an ApiRequest on the app's messaging JobManager or start an
 * AsyncTask on the thread pool executor. The three manager-broadcast reads instead start their
 * AsyncTask at once and route only the delivery through runWhenReady. Searches return the query
 * alongside the results so a caller can drop answers to an outdated query. postBroadcast chains an
 * optional image upload before the broadcast post and reports both responses together in a
 * PostBroadcastResult.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.birbit.android.jobqueue.CancelResult;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.TagConstraint;
import com.garlevio.android.voicestorm.ApiRequest;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.BaseTaskFragment;
import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.android.voicestorm.broadcast.BroadcastComposeHelper.PostBroadcastParams;
import com.garlevio.android.voicestorm.jobs.TypeAheadSearchJob;
import com.garlevio.android.voicestorm.util.FileUtils;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiBroadcastDetails;
import com.garlevio.dsapi.v1.type.DsApiBroadcastInfo;
import com.garlevio.dsapi.v1.type.DsApiBroadcastInfoList;
import com.garlevio.dsapi.v1.type.DsApiBroadcastRecipientList;
import com.garlevio.dsapi.v1.type.DsApiDivisions;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiOrganizationalHierarchy;
import com.garlevio.dsapi.v1.type.DsApiTypeAhead;
import com.garlevio.dsapi.v1.type.DsApiUploadBroadcastImage;
import com.garlevio.dsapi.v1.type.DsApiUserPermissionsInfo;

import java.util.List;

public class BroadcastComposeTaskFragment extends BaseTaskFragment
{
	/**
	 * Tag under which obtain registers and looks up the instance; it is also the log tag for image
	 * uploads.
	 */
	public static final String FRAGMENT_TAG = BroadcastComposeTaskFragment.class.getName()
			+ ".FRAGMENT_TAG";

	/**
	 * Returns the fragment already registered under FRAGMENT_TAG, or creates, retains and adds a
	 * new one with no view. setRetainInstance(true) keeps the instance across configuration
	 * changes of the host activity. The add is committed asynchronously, so a new fragment is
	 * returned before the transaction has run.
	 */
	public static BroadcastComposeTaskFragment obtain(FragmentManager fragmentManager)
	{
		BroadcastComposeTaskFragment fragment = (BroadcastComposeTaskFragment) fragmentManager
				.findFragmentByTag(FRAGMENT_TAG);
		if (fragment == null)
		{
			fragment = new BroadcastComposeTaskFragment();
			fragment.setRetainInstance(true);
			fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commit();
		}
		return fragment;
	}
	
	/**
	 * Fetches the current user's permissions and the division list in one background job, and
	 * delivers both to the callback on the main thread as (activity, permissions response,
	 * divisions response).
	 */
	public void loadUserPermissions(final Callback callback)
	{
		runWhenReady(new Runnable()
		{
			@Override
			public void run()
			{
				VoiceStormApp.fromActivity(getActivity()).getMessagingClient()
				.addJobInBackground(new ApiRequest<DsApiUserPermissionsInfo>(getActivity())
				{
					// createResponse can return only the permissions response, so the divisions
					// response is kept here until handleResult hands both to the callback.
					private DsApiResponse<DsApiDivisions> divisionsResponse;
					
					@Override
					public DsApiResponse<DsApiUserPermissionsInfo> createResponse()
					{
						super.createResponse();
	
						// The two calls run one after the other on the job's thread, and the
						// divisions are fetched even if the permissions call failed.
						final DsApiResponse<DsApiUserPermissionsInfo> response = ApiCalls
								.getUserPermissions(DsApiSession.getInstance().getUserId());
						divisionsResponse = ApiCalls.getDivisions();
						
						return response;
					}
	
					@Override
					protected void handleResult(boolean cancelled)
					{
						// The callback is posted to the main thread whether or not the job reports
						// itself cancelled, and it receives the responses as they stand.
						MAIN_HANDLER.post(new Runnable()
						{
							@Override
							public void run()
							{
								callback.invoke(getActivity() , getResponse(), divisionsResponse);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Adds a TypeAheadSearchJob for the query and context ids, but first cancels every job tagged
	 * TypeAheadSearchJob.TAG2, so earlier jobs with that tag are dealt with before the new one is
	 * queued.
	 */
	public void sendMessageToRecipients(final List<Long> contextIds, final String query,
			final Callback callback)
	{
		runWhenReady(new Runnable()
		{
			@Override
			public void run()
			{
				final JobManager client = VoiceStormApp.fromActivity(getActivity())
						.getMessagingClient();
				final String TAG = TypeAheadSearchJob.TAG2;
				// start the new job once all jobs carrying this tag have been cancelled
				client.cancelJobsInBackground(new CancelResult.AsyncCancelCallback()
				{
					@Override
					public void onCancelled(CancelResult result)
					{
						// The job is built with the host activity and the caller's callback, and
						// delivering its results is left to the job.
						client.addJobInBackground(new TypeAheadSearchJob(getHostActivity(), query, contextIds,
								callback));
					}
				}, TagConstraint.ALL, TAG);
			}
		});
	}

	/**
	 * Runs a user type-ahead search for the query. The callback is invoked only from onSuccess,
	 * which posts (activity, query, results) to it on the main thread.
	 */
	public void searchUsers(final String query, final Callback callback)
	{
		runWhenReady(new Runnable()
		{
			@Override
			public void run()
			{
				VoiceStormApp.fromActivity(getActivity()).getMessagingClient()
						.addJobInBackground(
								new ApiRequest<DsApiTypeAhead>(BroadcastComposeTaskFragment.this
										.getContext())
								{
									@Override
									public DsApiResponse<DsApiTypeAhead> createResponse()
									{
										super.createResponse();

										// Asks for a User type-ahead and passes 10 where the post
										// searches pass 25. It sets all five boolean options to
										// true and passes 33 where the post searches pass 17.
										return ApiCalls
												.postTypeAheadWithIds(null,
														query,
														DsApiEnums.SearchRequestType.User,
														Integer.valueOf(10),
														true,
														true,
														true,
														true,
														true,
														33);
									}

									@Override
									protected void onSuccess()
									{
										super.onSuccess();

										MAIN_HANDLER.post(new Runnable()
										{
											@Override
											public void run()
											{
												// The query travels back with the results so the
												// receiver can compare it with its current input and
												// ignore stale answers.
												callback.invoke(getActivity(),
														query, getResponse().result.results);
											}
										});
									}

								});
			}
		});
	}

	/**
	 * Post type-ahead search by free text. Results reach the callback as (activity, query,
	 * results) on the main thread, and only from onSuccess.
	 */
	public void searchPostsByText(final String query, final Callback callback)
	{
		runWhenReady(new Runnable()
		{
			@Override
			public void run()
			{
				VoiceStormApp.fromActivity(getActivity()).getMessagingClient()
						.addJobInBackground(
								new ApiRequest<DsApiTypeAhead>(BroadcastComposeTaskFragment.this
										.getContext())
								{
									@Override
									public DsApiResponse<DsApiTypeAhead> createResponse()
									{
										super.createResponse();

										return ApiCalls
												.postTypeAheadWithIds(null,
														query,
														DsApiEnums.SearchRequestType.Post,
														Integer.valueOf(25),
														null,
														null,
														null,
														null,
														null,
														17);
									}

									@Override
									protected void onSuccess()
									{
										super.onSuccess();

										MAIN_HANDLER.post(new Runnable()
										{
											@Override
											public void run()
											{
												callback.invoke(getActivity(),
														query, getResponse().result.results);
											}
										});
									}

								});
			}
		});
	}

	/**
	 * Sends the same Post type-ahead request as searchPostsByText. PostSearchFragment picks this
	 * method when its params have a subject.
	 */
	public void searchPostsByTerm(final String query, final Callback callback)
	{
		runWhenReady(new Runnable()
		{
			@Override
			public void run()
			{
				VoiceStormApp.fromActivity(getActivity()).getMessagingClient()
						.addJobInBackground(new ApiRequest<DsApiTypeAhead>(getContext())
						{
							@Override
							public DsApiResponse<DsApiTypeAhead> createResponse()
							{
								super.createResponse();

								return ApiCalls
										.postTypeAheadWithIds(null, query,
												DsApiEnums.SearchRequestType.Post,
												Integer.valueOf(25),
												null,
												null,
												null,
												null,
												null,
												17);
							}

							@Override
							protected void onSuccess()
							{
								super.onSuccess();

								MAIN_HANDLER.post(new Runnable()
								{
									@Override
									public void run()
									{
										callback.invoke(getActivity(),
												query, getResponse().result.results);
									}
								});
							}

						});
			}
		});
	}

	/**
	 * The outcome of postBroadcast that is handed to the callback. When the attachment upload
	 * fails, only imageResponse is set, and params and broadcastInfoResponse stay null. After a
	 * post attempt params is set, and imageResponse is null when there was no attachment.
	 */
	public static class PostBroadcastResult
	{
		PostBroadcastParams params;
		DsApiResponse<DsApiUploadBroadcastImage> imageResponse;
		DsApiResponse<DsApiBroadcastInfo> broadcastInfoResponse;

		PostBroadcastResult(DsApiResponse<DsApiUploadBroadcastImage> imageResponse,
				DsApiResponse<DsApiBroadcastInfo> broadcastInfoResponse)
		{
			this.imageResponse = imageResponse;
			this.broadcastInfoResponse = broadcastInfoResponse;
		}
	}

	/**
	 * Posts a broadcast on the thread pool. It uploads the attachment if there is one, builds the
	 * organisational filter when a subject is set, calls the broadcast API and delivers a
	 * PostBroadcastResult to the callback on the main thread.
	 */
	public void postBroadcast(PostBroadcastParams params, final Callback callback)
	{
		// Copied into a final local so the anonymous AsyncTask can read it, since inside the task
		// the name params refers to the Void varargs.
		final PostBroadcastParams params2 = params;

		runWhenReady(new Runnable()
		{
			@Override
			public void run()
			{
				new AsyncTask<Void, Object, PostBroadcastResult>()
				{
					@Override
					protected PostBroadcastResult doInBackground(Void... params)
					{
						return sendPost(params);
					}

					@Override
					protected void onPostExecute(PostBroadcastResult dsApiResponse)
					{
						deliverResult(dsApiResponse);
					}

					// Runs on the background thread. For example, when an attachment's upload is
					// unsuccessful, the method returns before any broadcast call, so the callback
					// sees a result holding only the image response.
					protected PostBroadcastResult sendPost(Void... params)
					{
						PostBroadcastResult result = new PostBroadcastResult(null, null);
						// upload the attachment first; stop if the upload failed
						if (params2.attachmentUri != null)
						{
							result.imageResponse = uploadPostImage(params2.attachmentUri);
							if (!ApiResponses.isSuccessful(result.imageResponse))
							{
								return result;
							}
						}

						DsApiOrganizationalHierarchy orgHierarchy = null;
						if (params2.subject != null)
						{
							orgHierarchy = new DsApiOrganizationalHierarchy();
							// A positive timestamp is used as the manager id, and zero or a
							// negative value falls back to the signed-in user's id. subject must
							// be the exact name of an OrganizationalSearchTypeEnum constant, or
							// valueOf throws IllegalArgumentException on this background thread.
							orgHierarchy.managerId = (params2.timestamp > 0) ? params2.timestamp
									: DsApiSession.getInstance().getUserId();
							orgHierarchy
									.setSearchType(DsApiEnums.OrganizationalSearchTypeEnum.valueOf(params2.subject));
						}
						// The title fills five text arguments, and the sixth only when
						// selectedFlags[4] is TRUE; a null entry counts as false there but goes
						// through unchanged in the flag arguments. The image identifier is read
						// only when an upload response exists, which at this point means the
						// upload succeeded.
						result.broadcastInfoResponse = ApiCalls
								.postBroadcast(
										params2.title,
										params2.title,
										params2.message,
										params2.title,
										params2.title,
										(params2.selectedFlags[4] != null && params2.selectedFlags[4].booleanValue())
												? params2.title
												: null,
										params2.userIds,
										params2.groupIds,
										params2.divisionIds,
										params2.selectedFlags[2],
										params2.selectedFlags[1],
										params2.selectedFlags[3],
										params2.selectedFlags[4],
										params2.scheduledDate,
										params2.waitUntilReady,
										params2.getPriority(),
										params2.sendNotification,
										params2.tagIds,
										params2.currentUserId,
										orgHierarchy,
										false,
										(result.imageResponse != null) ? result.imageResponse.result.imageIdentifier
												: null,
										params2.postId,
										null);
						result.params = params2;
						return result;
					}

					// Called from onPostExecute on the main thread. Unlike the request, this
					// delivery is not routed through runWhenReady.
					protected void deliverResult(PostBroadcastResult res)
					{
						super.onPostExecute(res);
						callback.invoke(getActivity(), res);
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}

	/**
	 * Reads the attachment bytes for a content: or file: Uri, uploads them and logs the response.
	 * Any other scheme, or a read that returns no bytes, gives a null result and a warning in the
	 * log.
	 */
	@WorkerThread
	private DsApiResponse<DsApiUploadBroadcastImage> uploadPostImage(Uri sourceUri)
	{
		DsApiResponse<DsApiUploadBroadcastImage> result = null;
		byte[] bytes = null;

		final String scheme = sourceUri.getScheme();
		if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme))
		{
			bytes = FileUtils.readContentUriBytes(getContext(), sourceUri);
		}
		else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme))
		{
			bytes = FileUtils.readFileBytes(getContext(), sourceUri.getPath());
		}

		if (bytes != null)
		{
			String mimetype = getContext().getContentResolver().getType(sourceUri);
			if (mimetype == null)
			{
				// When the content resolver reports no type for the Uri, the upload is labelled
				// image/jpeg.
				mimetype = "image/jpeg";
			}
			result = ApiCalls.uploadBroadcastImage(bytes, mimetype);
			ApiResponses.logResponse(FRAGMENT_TAG, "putPostImage", result);
		}
		else
		{
			Log.w(FRAGMENT_TAG, "postPost: unable to process Uri scheme: " + scheme);
		}

		return result;
	}

	/**
	 * Fetches a page of the manager's broadcasts on the thread pool right away, and only
	 * delivering the response to the callback goes through runWhenReady. offset and limit are
	 * passed to the API unchanged.
	 */
	public void getManagerBroadcasts(final Callback callback, final Integer offset, final Integer limit)
	{
		new AsyncTask<Void, Void, DsApiResponse<DsApiBroadcastInfoList>>()
		{
			protected DsApiResponse<DsApiBroadcastInfoList> fetchInBackground(Void... params)
			{
				DsApiResponse<DsApiBroadcastInfoList> response = ApiCalls
						.getManagerBroadcasts(offset, limit);
				ApiResponses.logResponse(
						"BroadcastComposeTaskFragment",
						"getManagerBroadcasts",
						response);
				return response;
			}

			@Override
			protected DsApiResponse<DsApiBroadcastInfoList> doInBackground(Void... params)
			{
				return fetchInBackground(params);
			}

			@Override
			protected void onPostExecute(DsApiResponse<DsApiBroadcastInfoList> result)
			{
				deliverResponse(result);
			}

			protected void deliverResponse(
					final DsApiResponse<DsApiBroadcastInfoList> response)
			{
				runWhenReady(new Runnable()
				{
					@Override
					public void run()
					{
						callback.invoke(getActivity(), response);
					}
				});
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Follows the same pattern as getManagerBroadcasts for the details of one broadcast. The
	 * response is logged before delivery whatever its outcome.
	 */
	public void getManagerBroadcast(final long broadcastId, final Callback callback)
	{
		new AsyncTask<Void, Void, DsApiResponse<DsApiBroadcastDetails>>()
		{
			protected DsApiResponse<DsApiBroadcastDetails> fetchInBackground(Void... params)
			{
				DsApiResponse<DsApiBroadcastDetails> response = ApiCalls
						.getManagerBroadcast(broadcastId);
				ApiResponses.logResponse(
						"BroadcastComposeTaskFragment",
						"getManagerBroadcast",
						response);
				return response;
			}

			@Override
			protected DsApiResponse<DsApiBroadcastDetails> doInBackground(Void... params)
			{
				return fetchInBackground(params);
			}

			@Override
			protected void onPostExecute(DsApiResponse<DsApiBroadcastDetails> result)
			{
				deliverResponse(result);
			}

			protected void deliverResponse(
					final DsApiResponse<DsApiBroadcastDetails> response)
			{
				runWhenReady(new Runnable()
				{
					@Override
					public void run()
					{
						callback.invoke(getActivity(), response);
					}
				});
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Follows the same pattern for one page of a broadcast's recipients. The four Boolean filters
	 * go to the API unchanged, nulls included.
	 */
	public void getManagerBroadcastRecipients(final long broadcastId, final int offset, final int limit,
			final Boolean includeRecipients,
			final Boolean includeRead, final Boolean includeUnread, final Boolean includeGroups, 
			final Callback callback)
	{
		new AsyncTask<Void, Void, DsApiResponse<DsApiBroadcastRecipientList>>()
		{
			protected DsApiResponse<DsApiBroadcastRecipientList> fetchInBackground(Void... params)
			{
				DsApiResponse<DsApiBroadcastRecipientList> response = ApiCalls
						.getManagerBroadcastRecipients(
								broadcastId,
								offset, limit,
								includeRecipients, includeRead, includeUnread, includeGroups);
				ApiResponses.logResponse(
						"BroadcastComposeTaskFragment",
						"getManagerBroadcastRecipients",
						response);
				return response;
			}

			@Override
			protected DsApiResponse<DsApiBroadcastRecipientList> doInBackground(
					Void... params)
			{
				return fetchInBackground(params);
			}

			@Override
			protected void onPostExecute(
					DsApiResponse<DsApiBroadcastRecipientList> result)
			{
				deliverResponse(result);
			}

			protected void deliverResponse(
					final DsApiResponse<DsApiBroadcastRecipientList> response)
			{
				runWhenReady(new Runnable()
				{
					@Override
					public void run()
					{
						callback.invoke(getActivity(), response);
					}
				});
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
