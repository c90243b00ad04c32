/*
 * Groups the network work behind notifications in a headless fragment that is retained across
 * configuration changes and found by its tag. Most static helpers queue an ApiRequest job on the
 * app's job manager; on success they update DataStore, and on failure most hand the response to
 * DataStore.postResponse under the caller's action id. The instance methods load and save
 * preferences on AsyncTasks. Both pass the server response through parsePreferences and hand the
 * PreferencesResult to a FragmentCallback together with the activity attached when they finish.
 */
package com.garlevio.android.voicestorm.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentManager;

import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.ApiRequest;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.BaseUiTaskFragment;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.broadcast.BroadcastPopupActivity;
import com.garlevio.android.voicestorm.jobs.GetNotificationsJob;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;
import com.garlevio.dsapi.v1.type.DsApiUserNotificationPreference;
import com.garlevio.dsapi.v1.type.DsApiUserNotificationPreferences;
import com.garlevio.dsapi.v1.type.DsApiUserNotificationsSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotificationTaskFragment extends BaseUiTaskFragment {
	public final static String fragmentTag = NotificationTaskFragment.class.getName() + ".FRAGMENT_TAG";

	/**
	 * Reuses the fragment already registered under fragmentTag or adds a new one with no view;
	 * setRetainInstance keeps it alive across activity recreation so tasks it started can still
	 * reach it.
	 */
	public static NotificationTaskFragment getInstance(FragmentManager fm) {
		NotificationTaskFragment fragment = (NotificationTaskFragment) fm.findFragmentByTag(fragmentTag);
		if(fragment == null) {
			fragment = new NotificationTaskFragment();
			fragment.setRetainInstance(true);
			fm.beginTransaction().add(fragment, fragmentTag).commit();
		}
		return fragment;
	}

	public static boolean hasNotificationExtra(Activity activity) {
		Intent intent = activity.getIntent();
		if(intent != null) {
			Bundle extras = intent.getExtras();
			if(extras != null) {
				// Bundle.getLong yields 0 when the key is missing, so only a positive id counts as
				// a notification extra.
				long id = extras.getLong("com.garlevio.android.voicestorm.NotificationId");
				return id > 0;
			}
		}
		return false;
	}

	/**
	 * Queues a GetNotificationsJob for one notification id and action id, passing null for the
	 * other constructor arguments.
	 */
	public static void startNotificationTask(Context context, Long notificationId, int actionId) {
        VoiceStormApp app = VoiceStormApp.fromContext(context);
        GetNotificationsJob task = new GetNotificationsJob(context, actionId, null, notificationId,
                null);
        app.getJobManager().addJobInBackground(task);
    }

	public static void fetchUserNotification(Context context, final Long notificationId, final int action) {
        VoiceStormApp app = VoiceStormApp.fromContext(context);
        // createResponse runs the API call inside the job, and onSuccess or onFailure then act on
        // the stored response.
        ApiRequest<DsApiUserNotification> task = new ApiRequest<DsApiUserNotification>(context) {
			@Override
            public DsApiResponse<DsApiUserNotification> createResponse() {
                super.createResponse();
                return ApiCalls.getUserNotification(notificationId.longValue(), null);
			}

			@Override
			protected void onSuccess() {
				super.onSuccess();
				// A supported notification is cached and its listeners told. An unsupported one
				// becomes an error carrying the broadcast popup's code and is posted so listeners
				// handle it as a failure.
				if(!DataStore.isSupportedNotification(response.result)) {
					// Unsupported notifications are reported as an error.
					response.error = new DsApiError();
					response.error.code = BroadcastPopupActivity.unsupportedBroadcastAction;
					DataStore.postResponse(response, action);
				} else {
					DataStore.putNotification(response.result);
				}
			}

			@Override
			protected void onFailure() {
                // Listeners waiting on this action learn of the failure through postResponse
                // before the error is logged.
                DataStore.postResponse(response, action);
                ApiResponses.logError(fragmentTag, "fetchUserNotification", getResponse());
			}
		};
        app.getJobManager().addJobInBackground(task);
	}

	public static void fetchNotificationsSummary(Context context, int actionId) {
        VoiceStormApp app = VoiceStormApp.fromContext(context);
        ApiRequest<DsApiUserNotificationsSummary> task = new ApiRequest<DsApiUserNotificationsSummary>(
                context, new Params(0)) {
            @Override
            public DsApiResponse<DsApiUserNotificationsSummary> createResponse() {
                super.createResponse();
                return ApiCalls.getUserNotificationsSummary((Long) null);
            }

            @Override
            protected void onSuccess() {
                super.onSuccess();
                // Success stores the whole response in DataStore, while failures are posted under
                // actionId instead.
                DataStore.setNotificationsSummary(getResponse());
            }

            @Override
            protected void onFailure() {
                DataStore.postResponse(getResponse(), actionId);
                ApiResponses.logError(fragmentTag, "getUserNotificationsSummary", getResponse());
            }
        };
        app.getJobManager().addJobInBackground(task);
    }

	public static void deleteNotifications(Context context, final DsApiUserNotification notification,
                                           final int actionId) {
        VoiceStormApp app = VoiceStormApp.fromContext(context);
        ApiRequest<DsApiSuccess> task = new ApiRequest<DsApiSuccess>(context) {
			@Override
			public DsApiResponse<DsApiSuccess> createResponse() {
                super.createResponse();
                // Deletes every server id grouped in this notification in one call; the local copy
                // is removed only after the server confirms.
                return ApiCalls.deleteUserNotifications(null, notification.notificationIds);
            }

			@Override
			protected void onSuccess() {
                super.onSuccess();
                DataStore.removeNotification(notification);
            }

			@Override
            protected void onFailure() {
                super.onFailure();
                DataStore.postResponse(getResponse(), actionId);
            }
        };
        app.getJobManager().addJobInBackground(task);
    }

	public static void acknowledgeNotification(Context context,
                                               final DsApiUserNotification notification,
                                               final DsApiEnums.NotificationActionSource source,
                                               final int actionId) {
        VoiceStormApp app = VoiceStormApp.fromContext(context);
        ApiRequest<DsApiSuccess> task = new ApiRequest<DsApiSuccess>(context) {
			@Override
            public DsApiResponse<DsApiSuccess> createResponse() {
                super.createResponse();
				// Acknowledges every id carried by the notification and passes the source of the
				// action; DataStore marks it acknowledged only after success.
				return ApiCalls.acknowledgeUserNotifications(
                        null,
                        notification.notificationIds,
                        null,
                        source);
			}

			@Override
			protected void onSuccess() {
				super.onSuccess();
                DataStore.markNotificationAcknowledged(notification);
            }

			@Override
            protected void onFailure() {
                super.onFailure();
                DataStore.postResponse(getResponse(), actionId);
                ApiResponses.logError(fragmentTag, "postNotificationAcknowledge", getResponse());
            }
        };
        app.getJobManager().addJobInBackground(task);
    }

	/**
	 * Runs on the shared thread pool rather than the default serial executor, so it does not wait
	 * behind other AsyncTasks. onPostExecute runs on the main thread and passes getActivity() at
	 * that moment, which after recreation is the new activity because this fragment is retained.
	 */
	public void loadPreferences(final FragmentCallback callback) {
		new AsyncTask<Void,Void,PreferencesResult>() {
            @Override
            protected PreferencesResult doInBackground(Void... params) {
                DsApiResponse<DsApiUserNotificationPreferences> response = ApiCalls.getUserNotificationPreferences(
                        DsApiSession.getInstance().getUserId());

                ApiResponses.logError(fragmentTag, "postUserNotificationPreferences", response);

                // A failed response still yields a PreferencesResult with empty lists, so the
                // callback gets a result whose response it must check.
                return parsePreferences(response);
            }

            @Override
            protected void onPostExecute(PreferencesResult result) {
                if (callback != null) {
                    callback.invoke(getActivity(), result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	public void savePreferences(Map<String,Boolean> preferences, FragmentCallback callback) {
        // The runnable goes to runTask and, once run, starts SavePreferencesTask, which reports
        // back through the callback with a PreferencesResult just as loadPreferences does.
        runTask(new SavePreferencesRunnable(this, preferences, callback));
    }

    /**
     * Splits preferences by their category string: "Email" and "Mobile" entries go to their lists
     * in server order, and any other category is dropped. response.result is read only when the
     * response succeeded. Both the load and the save tasks call this off the main thread.
     */
    @WorkerThread
    public PreferencesResult parsePreferences(DsApiResponse<DsApiUserNotificationPreferences> response) {
        PreferencesResult result = new PreferencesResult(response);

        if(ApiResponses.isSuccessful(response)) {
            for (DsApiUserNotificationPreference preference : response.result.preferences) {
                switch (preference.category) {
                    case "Email":
                        result.emailPreferences.add(preference);
                        break;
                    case "Mobile":
                        result.mobilePreferences.add(preference);
                        break;
                }
            }
        }

        return result;
    }

	/**
	 * Overrides only createResponse, so the outcome is handled by ApiRequest's own onSuccess and
	 * onFailure, with no action id posted.
	 */
	public static void markNotificationRead(Context context, final long notificationId) {
        VoiceStormApp app = VoiceStormApp.fromContext(context);
        ApiRequest<DsApiSuccess> task = new ApiRequest<DsApiSuccess>(context) {
            @Override
            public DsApiResponse<DsApiSuccess> createResponse() {
                super.createResponse();
                return ApiCalls.markUserNotificationRead(notificationId, (Long) null);
            }
        };
        app.getJobManager().addJobInBackground(task);
    }

	public static void markNotificationUnread(Context context, final long notificationId) {
        VoiceStormApp app = VoiceStormApp.fromContext(context);
        ApiRequest<DsApiSuccess> task = new ApiRequest<DsApiSuccess>(context) {
            @Override
            public DsApiResponse<DsApiSuccess> createResponse() {
                super.createResponse();
                return ApiCalls.markUserNotificationUnread(notificationId, (Long) null);
            }
        };
        app.getJobManager().addJobInBackground(task);
    }

    /**
     * Carries the raw response beside the split lists; the lists start empty so readers never get
     * null, and callers check response for success before using them.
     */
    public static class PreferencesResult {
        DsApiResponse<DsApiUserNotificationPreferences> response;
        List<DsApiUserNotificationPreference> emailPreferences = new ArrayList<>();
        List<DsApiUserNotificationPreference> mobilePreferences = new ArrayList<>();

        public PreferencesResult(DsApiResponse<DsApiUserNotificationPreferences> response) {
            this.response = response;
        }
    }
}
