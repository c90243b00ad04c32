/*
 * Shows one broadcast notification in full, assembling it in stages from DataStore. refresh looks
 * up the user notification, then the broadcast info, then, for survey broadcasts, the survey. It
 * requests the first missing piece and returns, and each success handler stores the result and
 * calls refresh again until the view can be bound. NotificationTaskFragment requests report back
 * through onRequestResult by request code, and DataStore listener callbacks rerun refresh when
 * this notification changes.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.ApiRequest;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseRefreshFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.MessageDialog;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.customviews.BroadcastDetailView;
import com.garlevio.android.voicestorm.customviews.DocumentsView;
import com.garlevio.android.voicestorm.databinding.FragmentViewBroadcastDetailBinding;
import com.garlevio.android.voicestorm.notification.Notification;
import com.garlevio.android.voicestorm.notification.NotificationFragment;
import com.garlevio.android.voicestorm.notification.NotificationTaskFragment;
import com.garlevio.android.voicestorm.survey.SurveyTaskFragment;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiBroadcastInfo;
import com.garlevio.dsapi.v1.type.DsApiCursors;
import com.garlevio.dsapi.v1.type.DsApiDocumentInfo;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiSurveyWithAnswers;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;

import java.util.List;

public class BroadcastDetailFragment extends BaseRefreshFragment implements MessageDialog.DialogButtonListener,
	BroadcastDetailView.ActionListener, DocumentsView.DocumentEventListener,
	DataStore.NotificationListener {
	public static final String TAG = BroadcastDetailFragment.class.getName();

	/**
	 * Only the notification id is required here; a bundle without it throws
	 * IllegalArgumentException before any fragment is made.
	 */
	public static BroadcastDetailFragment newInstance(Bundle bundle) {
		if (!bundle.containsKey("com.garlevio.android.voicestorm.NotificationId")) {
			throw new IllegalArgumentException(BroadcastDetailFragment.class.getName() + " needs notification id");
		}
		BroadcastDetailFragment fragment = new BroadcastDetailFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	FragmentViewBroadcastDetailBinding binding;
	BroadcastDetailView detailView;

	/**
	 * Built by the first complete refresh and reused by later ones, which only swap its user
	 * notification and broadcast info; handed to Notification.recycle in onDestroyView.
	 */
	Notification.ArticleBroadcastNotification notification;
	/**
	 * Both are read from the fragment arguments in onCreateView; Bundle.getLong gives 0 for a
	 * missing BroadcastId key.
	 */
	Long notificationId;
	Long broadcastId;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// The base class supplies the returned view and the inflated binding root goes inside it
		// via setContent, so the binding is inflated without attaching to the container.
		View view = super.onCreateView(inflater, container, savedInstanceState);

		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_view_broadcast_detail, container, false);
		detailView = (BroadcastDetailView)binding.detailView.findViewById(R.id.broadcast_detail_view);
		setContent(binding.getRoot());
		showStatus(getString(R.string.progress_bar_loading), true);
		notificationId = getArguments().getLong("com.garlevio.android.voicestorm.NotificationId");
		broadcastId = getArguments().getLong("com.garlevio.android.voicestorm.BroadcastId");

		refresh();

		DataStore.addListener(this);

		return view;
	}

	@CallbackKeep
	private void fetchUserNotification() {
		// Result arrives in onRequestResult with request code 354891.
		NotificationTaskFragment.fetchUserNotification(getContext(), notificationId, 354891);
	}

	@CallbackKeep
	private void fetchBroadcastInfo() {
		// Runs ApiCalls.getBroadcast as a background messaging job and posts the response through
		// MAIN_HANDLER, so onManagerBroadcasts and the refresh it starts run from that handler
		// rather than inside the job.
		VoiceStormApp.fromActivity(getActivity())
			.getMessagingClient()
			.addJobInBackground(new ApiRequest<DsApiBroadcastInfo>(getContext()) {
				@Override
				public DsApiResponse<DsApiBroadcastInfo> createResponse() {
					super.createResponse();
					return ApiCalls.getBroadcast(broadcastId.longValue());
				}

				@Override
				protected void handleResult(boolean operationSuccess) {
					super.handleResult(operationSuccess);
					MAIN_HANDLER.post(new Runnable() {
						@Override
						public void run() {
							onManagerBroadcasts(getResponse());
						}
					});
				}
			});
	}

	@CallbackKeep
	private void onManagerBroadcasts(DsApiResponse<DsApiBroadcastInfo> response) {
		// A success is cached in DataStore and refresh runs again to move to the next stage; on
		// failure handleApiError gets fetchBroadcastInfo as its retry, and the default error
		// status appears only when it returns false.
		if (ApiResponses.isSuccessful(response)) {
			DataStore.putBroadcastInfo(response.result);
			refresh();
		} else {
			if (!handleApiError(false, null, createCallback("fetchBroadcastInfo"), response.error)) {
				showStatus(getResources().getString(R.string.broadcast_error_default), false);
			}
		}
	}

	/**
	 * Loads at most one missing piece per call, in fixed order: with nothing cached only the user
	 * notification is requested. Once all pieces are present it disables home-up only when
	 * acknowledgement is required and the priority is Urgent, then binds the view.
	 */
	public void refresh() {
		// Async callbacks can land after the fragment has left its activity; the activity cast and
		// getContext below need it attached.
		if (getActivity() == null) {
			return;
		}
		DsApiUserNotification userNotification = DataStore.getUserNotification(notificationId);
		DsApiBroadcastInfo broadcastInfo = DataStore.getBroadcastInfo(broadcastId.longValue());
		if (userNotification == null) {
			fetchUserNotification();
		} else if (broadcastInfo == null) {
			fetchBroadcastInfo();
		} else {
			if (notification == null) {
				notification = (Notification.ArticleBroadcastNotification)Notification.create(getContext(), userNotification);
			} else {
				notification.setUserNotification(userNotification);
			}
			notification.setBroadcastInfo(broadcastInfo);

			// Survey broadcasts also need the survey; if it is not cached, refresh stops here and
			// onSurvey calls it again. The survey description becomes the body prefix shown by
			// detailView.
			if (notification instanceof Notification.ArticleBroadcastSurveyNotification) {
				Notification.ArticleBroadcastSurveyNotification surveyNotification = (Notification.ArticleBroadcastSurveyNotification)notification;
				long surveyId = surveyNotification.getBroadcast().survey.surveyId;
				DsApiSurveyWithAnswers surveyWithAnswers = DataStore.getSurvey(surveyId);
				if (surveyWithAnswers == null) {
					retrieveSurvey(surveyId);
					return;
				}
				surveyNotification.setSurveyStatus(surveyWithAnswers.getStatus());
				detailView.bodyPrefix = ObjectUtils.formatText(surveyWithAnswers.description);
			}

			((ViewBroadcastDetailActivity)getActivity()).setHomeUpEnabled(!notification.isAcknowledgeRequired() || notification.getPriority2() != DsApiEnums.UserNotificationPriorityEnum.Urgent);

			int width = getHostActivity().estimateViewWidth(detailView, binding.getRoot());
			detailView.bindNotification(notification, ApiResponses.selectImage(notification.getImages(), width));
			detailView.setDocumentEventListener(this);
			detailView.setEventListener(this);
			// Runs on every complete refresh, including those started by onNotificationUpdated and
			// onSurvey.
			markNotificationAsRead();
			showStatus(null, false);
			// Once content is shown, pull-to-refresh is turned off; further refreshes come only
			// from data callbacks.
			refreshLayout.setEnabled(false);
		}
	}

	@CallbackKeep
	private void retrieveSurvey(long surveyId) {
		// A survey id of 0 or below sends no request, so refresh has already returned and the
		// loading status stays.
		if (0L < surveyId) {
			SurveyTaskFragment.findOrCreate(getFragmentManager()).getSurveys(surveyId, createCallback("onSurvey"));
		}
	}

	@CallbackKeep
	private void onSurvey(DsApiResponse<DsApiSurveyWithAnswers> response) {
		// A fetched survey is cached and refresh resumes at the survey stage; failures go to
		// handleApiError with retrieveSurvey as the retry name.
		if (ApiResponses.isSuccessful(response)) {
			DataStore.putSurvey(response.result);
			refresh();
		} else {
			handleApiError(true, null, createCallback("retrieveSurvey"), response.error);
		}
	}

	@CallbackKeep
	private void markNotificationAsRead() {
		// Grouped notifications are not acknowledged from this screen.
		if (!notification.isGrouped()) {
			// Result arrives in onRequestResult with request code 235456.
			NotificationTaskFragment.acknowledgeNotification(getContext(),
				notification.getUserNotification(), DsApiEnums.NotificationActionSource.Default, 235456);
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCtaClick(View v) {
		// The view's tag decides the action and the survey check runs first; the acknowledge
		// branch also requires the button's current text to equal the acknowledge label.
		if (v.getTag() instanceof Notification.ArticleBroadcastSurveyNotification) {
			startActivityForResult(ActivityNavigator.createIntent(getContext(), ActivityNavigator.Destination.SurveyQuestion,
				NotificationFragment.buildSurveyBundle(notification.getUserNotification()),
				Intent.FLAG_ACTIVITY_CLEAR_TOP), 107);

		} else if (v.getTag() instanceof Notification.ArticleBroadcastNotification && getString(R.string.notification_broadcast_cta_acknowledge).equals(((Button)v).getText())) {
			// This fragment is passed as the dialog's button callback, so the answer arrives in
			// onDialogButtonPressed.
			MessageDialog dialog = MessageDialog.newInstance(getString(R.string.broadcast_dialog_confirm_title_ack), getString(R.string.broadcast_dialog_confirm_message_ack), null);
			dialog.setPositiveButton(getString(R.string.broadcast_dialog_confirm_positive_button_text));
			dialog.setNegativeButton(getString(R.string.cancel));
			dialog.setButtonCallback(this, this);
			dialog.show(getFragmentManager(), MessageDialog.FRAGMENT_TAG);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 107 is the survey question request started in onActionClicked.
		if (requestCode == 107) {
			// Only a successful survey return shows feedback. If pointsAwarded is 5, the plural
			// text is formatted with 5 and shown once after the thank-you snackbar, either from
			// its DISMISS action or when it times out, and not if it is dismissed another way;
			// with 0 points nothing follows.
			if (resultCode == Activity.RESULT_OK) {
				DsApiSurveyWithAnswers survey = DataStore.getSurvey(notification.getUserNotification().broadcast.survey.surveyId);
				final String pointsText = getResources().getQuantityString(R.plurals.survey_points_earned_format, survey.settings.pointsAwarded, survey.settings.pointsAwarded);
				final DsApiSurveyWithAnswers finalSurvey = survey;
				Snackbar.make(getView(), R.string.survey_thank_you, Snackbar.LENGTH_LONG)
					.setAction("DISMISS", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (finalSurvey.settings.pointsAwarded != 0) {
								Snackbar.make(getView(), pointsText, Snackbar.LENGTH_LONG).show();
							}
						}
					})
					.addCallback(new Snackbar.Callback() {
						@Override
						public void onDismissed(Snackbar snackbar, int event) {
							super.onDismissed(snackbar, event);
							if (event == DISMISS_EVENT_TIMEOUT) {
								if (finalSurvey.settings.pointsAwarded != 0) {
									Snackbar.make(getView(), pointsText, Snackbar.LENGTH_LONG).show();
								}
							}
						}
					}).show();
			}
		}
	}

	@Override
	public void onAttachmentClick(View v) {
		// Only a broadcast-notification tag is handled: surveys return, and post broadcasts open
		// the full post with reason and activity id from this fragment's own arguments; other
		// kinds do nothing.
		if (!(v.getTag() instanceof Notification.ArticleBroadcastNotification)) {
			return;
		}
		Notification.ArticleBroadcastNotification notification = (Notification.ArticleBroadcastNotification)v.getTag();

		if (notification instanceof Notification.ArticleBroadcastSurveyNotification) {
			return;
		}

		if (notification instanceof Notification.ArticleBroadcastPostNotification) {
			ActivityNavigator.launch(getContext(), ActivityNavigator.Destination.ViewPostFull,
				BundleBuilder.create(new String[0])
					.put("com.garlevio.android.voicestorm.PostId", notification.getBroadcast().post.postId)
					.put("com.garlevio.android.voicestorm.Reason", getOwnArguments().getString("com.garlevio.android.voicestorm.Reason"))
					.put("com.garlevio.android.voicestorm.ActivityId", getOwnArguments().getLong("com.garlevio.android.voicestorm.ActivityId"))
					.put("com.garlevio.android.voicestorm.VerifyCode", ActivityNavigator.Destination.Notifications.toString())
					.build());
		}
	}

	@Override
	public void onDocumentsLoaded() {
	}

	@Override
	public void onDocumentClicked(DsApiDocumentInfo documentInfo) {
		PostTaskFragment.findOrCreate(getFragmentManager()).downloadDocument(documentInfo);
	}

	@Override
	public void onDialogButtonPressed(Bundle data) {
		// Only the positive button acts, and the CTA stays disabled until onRequestResult sees
		// request 531538. For every button the dialog is then looked up by tag and dismissed.
		switch (data.getInt(MessageDialog.BUTTON_WHICH_KEY)) {
			case DialogInterface.BUTTON_POSITIVE:
				// Acknowledge the broadcast.
				NotificationTaskFragment.deleteNotifications(getContext(), notification.getUserNotification(), 531538);
				detailView.setCtaEnabled(false);
				break;

			default:
				break;
		}
		MessageDialog dialog = (MessageDialog)getFragmentManager().findFragmentByTag(MessageDialog.FRAGMENT_TAG);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onNotificationUpdated(DsApiUserNotification userNotification, int op, Bundle args) {
		// Events for other notification ids are ignored. Ops 1, 4 and 5 change nothing here; any
		// op other than 0, 1, 4 or 5 shows the default error when the user notification is null
		// and refreshes otherwise.
		if (DataStore.getNotificationId(userNotification).equals(notificationId)) {
			switch (op) {
				case 0: {
					// Marked read by broadcast id. The context is attached again before refresh
					// rebinds the view; while the screen still loads, refresh creates it.
					NotificationTaskFragment.markNotificationRead(getContext(), userNotification.broadcast.broadcastId);
					if (notification != null) {
						notification.attachContext(getContext());
						notification.setUserNotification(userNotification);
					}
					refresh();
					break;
				}
				case 1:
				case 4:
				case 5: {
					break;
				}
				default: {
					if (userNotification == null) {
						showStatus(getString(R.string.broadcast_error_default), false);
					} else {
						refresh();
					}
				}
			}
		}
	}

	@Override
	public void onListLoaded(List<DsApiUserNotification> list, DsApiCursors dsApiCursors, int op) {
	}

	@Override
	public void onDataChanged(DataStore.NotificationsResult result, int op) {
	}

	@Override
	public void onRequestResult(DsApiResponse response, int requestCode) {
		// Request 354891 shows an error status built from the response error unless handleApiError
		// handles it; 235456 retries markNotificationAsRead; 531538 re-enables the CTA on any
		// outcome and reports errors without a retry.
		switch (requestCode) {
			case 354891:
				if (!handleApiError(false, null, createCallback("fetchUserNotification"), response.error)) {
					showStatus(ErrorMessages.buildMessageWithDefault(getContext(),
						getString(R.string.broadcast_error_default), new DsApiError[]{response.error}), false);
				}
				break;
			case 235456:
				handleApiError(true, null, createCallback("markNotificationAsRead"), response.error);
				break;
			case 531538:
				detailView.setCtaEnabled(true);
				handleApiError(true, null, null, response.error);
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroyView() {
		// The listener is removed before the view goes, so DataStore callbacks no longer reach
		// detailView.
		DataStore.removeListener(this);
		Notification.recycle(notification);
		super.onDestroyView();
	}
}
