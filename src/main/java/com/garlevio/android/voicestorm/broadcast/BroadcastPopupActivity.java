/*
 * Shows one user notification's broadcast as a modal dialog over an empty activity, and queues
 * other notification ids that arrive meanwhile. showNotification renders DataStore's cached copy;
 * when none is cached it fetches through NotificationTaskFragment and waits for
 * onNotificationUpdated or onApiResult. A dismissed dialog or a matching update leads to
 * showNextOrFinish, which shows the next queued id or finishes. While isActive is true, pausing
 * schedules a check that restarts the popup if another activity has come above it.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.databinding.BroadcastPopupBinding;
import com.garlevio.android.voicestorm.notification.NotificationTaskFragment;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.android.voicestorm.SenderInfo;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiCursors;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;
import com.garlevio.dsapi.v1.type.DsApiUserNotificationsPrioritySummary;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

public class BroadcastPopupActivity extends BaseToolbarActivity implements DialogInterface.OnDismissListener, View.OnClickListener, DataStore.NotificationListener {
	private static final String TAG = BroadcastPopupActivity.class.getName();
	/**
	 * Compared against response.error.code in onApiResult; the value is the class name followed
	 * directly by "unsupported_broadcast", with no separator.
	 */
	public static final String unsupportedBroadcastAction=TAG.concat("unsupported_broadcast");

	BroadcastPopupBinding binding;
	private AlertDialog dialog;
	DsApiUserNotification notification;
	SenderInfo spanBuilder;
	/**
	 * -1 when the intent had no id; showNotification treats a negative id as nothing to fetch.
	 */
	Long notificationId;
	/**
	 * Static, so every instance shares the queue and it outlives the activity; onNewIntent creates
	 * it lazily and showNextOrFinish sets it back to null once drained.
	 */
	private static Queue<Long> pendingNotificationIds;
	/**
	 * Gates the relaunch in onPause; finish, the call-to-action click and a usage-compliance error
	 * clear it.
	 */
	boolean isActive;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getLifecycleHelper().redirectIfSessionInvalid()) {
			isActive = false;
		} else {
			// The content view stays an empty frame because the layout is shown inside the
			// AlertDialog, which is why it is inflated with no parent.
			setContentView(new FrameLayout(getContext()));
			binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_broadcast_popup, null, false);
			notificationId=getIntent().getLongExtra("com.garlevio.android.voicestorm.NotificationId", -1L);
			spanBuilder = new SenderInfo();
			isActive = true;
			DataStore.registerListener(this);

			showNotification(getIntent().getLongExtra("com.garlevio.android.voicestorm.NotificationId", -1L));
		}
	}

	@CallbackKeep
	private void fetchNotification() {
		setLoading(true);
		// The same request code is matched in onApiResult to handle a failed fetch.
		NotificationTaskFragment.fetchUserNotification(this, notificationId, 2343454);
	}

	private void setLoading(boolean loading) {
		binding.progressBar.setVisibility(loading?View.VISIBLE:View.GONE);
	}

	public boolean applyLocale() {
		// True only while a read confirmation is requested and not yet given; it picks the
		// acknowledge label and makes the dialog non-cancelable.
		return notification.readConfirmationRequested && notification.readConfirmationDate==null;
	}

	@Override
	protected int getTitleResId() {
		return R.string.title_activity_broadcast_popup;
	}

	protected void showNotification(long notificationId) {
		this.notificationId=notificationId;

		notification = DataStore.getNotification(notificationId);
		// With a valid id the fetch leaves the loading state on; a negative id skips straight to
		// the next queued id.
		if (notification==null) {
			if (notificationId>=0) {
				fetchNotification();
			} else {
				Log.e(TAG, "onCreate: no notificationId: " + getIntent().getExtras());
				showNextOrFinish();
			}
		} else {
			// The same binding root is reused for every dialog and a view can have only one
			// parent, so it is detached from the previous dialog first.
			if (binding.getRoot().getParent() instanceof ViewGroup) {
				((ViewGroup) binding.getRoot().getParent()).removeAllViews();
			}
			setLoading(false);

			spanBuilder.clear();
			Drawable priorityIcon = ObjectUtils.getPriorityIcon(getContext(), notification.getPriority());
			if (priorityIcon!=null) {
				Rect bounds=new Rect();
				// The icon is scaled to the height of the headline's first character; for example
				// a 30 px glyph and a 40 x 60 icon give scale 0.5 and bounds of 20 x 30.
				binding.titleView.getPaint().getTextBounds(notification.broadcast.headline, 0, 1, bounds);
				float scale=bounds.height()/(float) priorityIcon.getIntrinsicHeight();
				int iconHeight=bounds.height();
				int iconWidth=(int) (scale*priorityIcon.getIntrinsicWidth());
				priorityIcon.setBounds(0, 0, iconWidth, iconHeight);
				spanBuilder.appendSpan(new ImageSpan(priorityIcon, ImageSpan.ALIGN_BASELINE), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
						.append(" ")
						.finishSpan();
				spanBuilder.append(" ");
			}
			spanBuilder.append(ObjectUtils.formatHeadline(notification.broadcast.headline));
			binding.titleView.setText(spanBuilder.build());

			MessageUtils.setBodyText(binding.bodyView, notification.broadcast.customMessage);

			binding.ctaButton.setOnClickListener(this);
			binding.ctaButton.setText(getString(applyLocale() ? R.string.broadcast_cta_urgent_popup_acknowledge
					: R.string.broadcast_cta_view));

			// Touch-outside and back cannot dismiss while a confirmation is pending; any dismissal
			// that does happen reaches onDismiss.
			dialog = new AlertDialog.Builder(getContext())
					.setView(binding.getRoot())
					.setCancelable(!applyLocale())
					.setOnDismissListener(this)
					.show();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		dialog = null;
		showNextOrFinish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Long notificationId = intent.getLongExtra("com.garlevio.android.voicestorm.NotificationId", -1L);
		// Only non-negative ids other than the one on screen are queued, each at most once; the
		// current dialog stays until dismissed.
		if (notificationId>=0 && !notificationId.equals(this.notificationId)) {
			if (pendingNotificationIds==null) {
				pendingNotificationIds=new ArrayDeque<>(2);
			}
			if (!pendingNotificationIds.contains(notificationId)) {
				pendingNotificationIds.add(notificationId);
			}
		}
	}

	@Override
	public void onNotificationsChanged(DataStore.NotificationsResult notifications, int topic) {}

	@Override
	public void onNotificationsLoaded(List<DsApiUserNotification> notifications, DsApiCursors meta, int extra) {}

	@Override
	public void onNotificationUpdated(DsApiUserNotification notification, int topic, Bundle topicData) {
		// Topic 0 moves on, topic 1 moves on only when no read confirmation is requested, topics 4
		// and 5 are ignored, and any other topic re-renders from the store.
		if (DataStore.getNotificationId(notification).equals(notificationId)) {
			setLoading(false);
			switch (topic) {
				case 0:
					showNextOrFinish();
					break;
				case 1:
					if (!notification.readConfirmationRequested) {
						showNextOrFinish();
					}
					break;
				case 4:
				case 5:
					break;
				default:
					showNotification(notificationId);
					break;
			}
		}
	}

	@Override
	public void onApiResult(DsApiResponse response, int requestCode) {
		setLoading(false);

		if (ErrorMessages.isUsageComplianceRequired(response.error)) {
			isActive=false;
		}

		switch (requestCode) {
			case 2343454:
				// The id is removed from each priority summary matching the notification's
				// priority; the result is saved and a toast shown only when something was removed,
				// and the activity finishes either way.
				if (BroadcastPopupActivity.unsupportedBroadcastAction.equals(response.error.code)) {
					DataStore.NotificationsResult oldSet = DataStore.getNotificationsResult();
					for (DsApiUserNotificationsPrioritySummary notificationsPrioritySummary : oldSet.result.notifications) {
						if (notificationsPrioritySummary.getPriority().equals(((DsApiUserNotification) response.result).getPriority())) {
							if (notificationsPrioritySummary.ids.remove(notificationId)) {
								DataStore.saveNotificationsResult(oldSet);
								MessageUtils.showToast(getApplicationContext(), getString(R.string.broadcast_popup_unsupported_broadcast));
							}
						}
					}
					finish();
				} else {
					// handleApiErrors gets fetchNotification as its retry callback; when it leaves
					// the error unhandled, a message is shown and the popup closes.
					if (!handleApiErrors(false, null, createCallback("fetchNotification"), response.error)) {
						String errMsg = ErrorMessages.buildMessageWithDefault(getApplicationContext(), null, new DsApiError[]{response.error});
						MessageUtils.showToast(this, errMsg);
						finish();
					}
				}
				break;
		}
	}

	@Override
	public void finish() {
		Log.i(TAG, "onFinish");
		// Clearing isActive keeps the onPause that comes with finishing from scheduling a
		// relaunch.
		if (dialog!=null) {
			dialog.dismiss();
			dialog=null;
		}
		isActive=false;
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isActive) {
			relaunchAfterDelay();
		}
	}

	private void relaunchAfterDelay() {
		// After 1000 ms the loop keeps the last BroadcastPopupActivity in the list; if it is not
		// the final entry it is finished and restarted from its own intent, and with no popup in
		// the list nothing happens.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				List<AppCompatActivity> activities = getActivities();

				// restart the popup if it is no longer the topmost activity
				AppCompatActivity broadcastPopup=null;
				int lastIndex=-1;
				for (int i=0; i<activities.size();i++) {
					if (activities.get(i).getClass().equals(BroadcastPopupActivity.class)) {
						broadcastPopup=activities.get(i);
						lastIndex=i;
					}
				}
				if (lastIndex!=activities.size()-1 && broadcastPopup !=null) {
					broadcastPopup.finish();
					broadcastPopup.startActivity(broadcastPopup.getIntent());
				}
			}
		}, 1000);

	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy " + String.valueOf(isActive));
		DataStore.unregisterListener(this);
		super.onDestroy();
	}

	private void showNextOrFinish() {
		// The queue head is shown first; an emptied queue is nulled so onNewIntent recreates it.
		if (pendingNotificationIds!=null && pendingNotificationIds.size()>0) {
			showNotification(pendingNotificationIds.remove());
			if (pendingNotificationIds.size() < 1) {
				pendingNotificationIds=null;
			}
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// isActive is cleared so the pause caused by the launched screen does not relaunch the
			// popup. A broadcast with a newsletter opens the newsletter screen with Notifications
			// as its verify code, any other opens broadcast detail; both pass the first
			// notification id.
			case R.id.call_to_action:
				if (dialog!=null) {
					dialog.dismiss();
					dialog=null;
				}
				isActive = false;
				if (notification.broadcast.newsletter != null) {
					ActivityNavigator.launch(getContext(), ActivityNavigator.Destination.ViewNewsletter,
								BundleBuilder.create()
										.put("com.garlevio.android.voicestorm.NotificationId", notification.notificationIds.get(0))
										.put("com.garlevio.android.voicestorm.BroadcastId", notification.broadcast.broadcastId)
										.put("com.garlevio.android.voicestorm.Reason", DsApiEnums.UserActivityReasonEnum.Notification)
										.put("com.garlevio.android.voicestorm.ActivityId", notification.broadcast.broadcastId)
										.put("com.garlevio.android.voicestorm.VerifyCode", ActivityNavigator.Destination.Notifications.toString())
										.put("BUNDLE_NEWSLETTER_ID", notification.broadcast.newsletter.newsletterId)
										.build());
				} else {
					ActivityNavigator.launch(getContext(), ActivityNavigator.Destination.ViewBroadcastDetail,
							BundleBuilder.create()
									.put("com.garlevio.android.voicestorm.NotificationId", notification.notificationIds.get(0))
									.put("com.garlevio.android.voicestorm.Reason", DsApiEnums.UserActivityReasonEnum.Broadcast)
									.put("com.garlevio.android.voicestorm.ActivityId", notification.broadcast.broadcastId)
									.put("com.garlevio.android.voicestorm.BroadcastId", notification.broadcast.broadcastId)
									.build());
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a requested read confirmation is missing, matching the
		// non-cancelable dialog; with no notification loaded it behaves normally.
		if (notification==null || !notification.readConfirmationRequested || notification.readConfirmationDate!=null) {
			super.onBackPressed();
		}
	}

	@Override
	public int getThemeResId() {
		return R.style.BroadcastPopupActivityTheme;
	}
}
