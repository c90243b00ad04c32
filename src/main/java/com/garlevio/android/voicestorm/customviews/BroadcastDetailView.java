/*
 * Shows the detail of a broadcast notification: sender, date, priority, title, body, an attachment
 * preview, documents and a call-to-action button. Child views are looked up in onFinishInflate.
 * bindNotification then marks the broadcast read, fills every part and hands the button to
 * setCallToActionButton. Clicks on the attachment or the button go to the ActionListener set
 * through setEventListener. The static setPriorityLabel styles a priority label passed in by the
 * caller and touches none of this view's fields.
 */
package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.CommentPermissions;
import com.garlevio.android.voicestorm.databinding.AttachmentPreviewBinding;
import com.garlevio.android.voicestorm.image.ImageLoader;
import com.garlevio.android.voicestorm.notification.Notification;
import com.garlevio.android.voicestorm.notification.NotificationTaskFragment;
import com.garlevio.android.voicestorm.util.DateFormatter;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.session.PreferenceStore;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;

public class BroadcastDetailView extends LinearLayout implements View.OnClickListener {
	ImageView senderImage;
	TextView senderName;
	TextView sentDate;
	ImageView priorityIcon;
	TextView actionCompleteText;
	TextView actionCompleteTextAlt;
	TextView titleView;
	TextView bodyView;
	Button ctaButton;
	DocumentsView documentsView;
	AttachmentPreviewBinding attachmentView;
	/**
	 * When non-empty it is placed on its own line before the message text. It must be set before
	 * bindNotification to have any effect.
	 */
	public String bodyPrefix;
	ActionListener listener;

	public BroadcastDetailView(Context context) {
		super(context);
	}

	public BroadcastDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BroadcastDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override protected void onFinishInflate() {
		super.onFinishInflate();
		senderImage = (ImageView) findViewById(R.id.broadcast_sender_image);
		senderName = (TextView) findViewById(R.id.broadcast_sender_name);
		sentDate = (TextView) findViewById(R.id.broadcast_sent_date);
		priorityIcon = (ImageView) findViewById(R.id.broadcast_priority_icon);
		actionCompleteText = (TextView) findViewById(R.id.broadcast_action_complete_text);
		actionCompleteTextAlt = (TextView) findViewById(R.id.broadcast_action_complete_text_alt);
		titleView = (TextView) findViewById(R.id.broadcast_title);
		bodyView = (TextView) findViewById(R.id.broadcast_body);
		ctaButton = (Button) findViewById(R.id.broadcast_cta);
		documentsView = (DocumentsView) findViewById(R.id.documents_view);

		// The attachment binding is only created outside the layout editor, so in edit mode
		// attachmentView stays null and bindNotification cannot run.
		if (!isInEditMode()) {
			attachmentView = AttachmentPreviewBinding.bind(findViewById(R.id.broadcast_attachment_view_root));
		}
	}

	public void bindNotification(Notification.ArticleBroadcastNotification notification, DsApiImageInfo attachment) {
		// The broadcast is marked read as soon as it is bound, before any view is filled.
		NotificationTaskFragment.markNotificationRead(getContext(), notification.getBroadcast().broadcastId);

		attachmentView.setImageInfo(attachment);

		attachmentView.setTitle(notification.getTitleOverride());
		attachmentView.setSubtitle(notification.getSubtitle());
		// The notification is stored as the container's tag, so it travels with the clicked view
		// into onAttachmentClick.
		attachmentView.container.setTag(notification);
		attachmentView.container.setOnClickListener(this);
		// Only post broadcasts get the social flag, video-play flag and author details. The author
		// view is found inside the attachment layout and bound with the post's provider.
		if (notification instanceof Notification.ArticleBroadcastPostNotification) {
			attachmentView.setSocial(CommentPermissions.isSocial(notification.getBroadcast().post.provider));
			attachmentView.setVideoPlay(((Notification.ArticleBroadcastPostNotification) notification).getPostType2() == DsApiEnums.ArticleTypeEnum.Video);

			AuthorView authorView = (AuthorView) attachmentView.getRoot().findViewById(R.id.author_view);
			authorView.bindAuthor(notification.getBroadcast().post.author, notification.getBroadcast().post.provider);
		}

		// An invalid sender falls back to the default image and the community's translated name.
		// Otherwise the avatar is loaded, and the name is enabled only when the sender is active.
		if (Notification.isInvalidUser(notification.getSender())) {
			ImageLoader.loadDefault(senderImage);
			senderName.setText(DsApiConfig.getInstance().getCommunityInfo().translatedCommunityName);
		} else {
			ImageLoader.loadAvatar(notification.getSender(), senderImage);
			senderName.setEnabled(notification.getSender().isActive);
			senderName.setText(ApiResponses.getDisplayName(getContext(), notification.getBroadcast().senderInfo));
		}
		senderName.setOnClickListener(this);

		sentDate.setText(DateFormatter.format(getContext(), notification.getGroupedCreatedTime()));

		priorityIcon.setImageDrawable(ObjectUtils.getPriorityDrawable(getContext(), notification.getPriority2()));

		MessageUtils.bindText(titleView, notification.getHeadlineText());

		// Example: with bodyPrefix "Note" and message "Hi", the body reads "Note", a newline, then
		// "Hi". A null or empty prefix adds nothing.
		String prefix;
		if (TextUtils.isEmpty(bodyPrefix)) {
			prefix = "";
		} else {
			prefix = bodyPrefix + "\n";
		}
		MessageUtils.bindText(bodyView, prefix + notification.getMessageText());
		setCallToActionButton(notification);

		documentsView.bindDocuments(notification.getBroadcast().documents);
	}

	public void setDocumentEventListener(DocumentsView.DocumentsListener listener) {
		documentsView.setEventListener(listener);
	}

	/**
	 * Tag, text and listener are set first, so they are in place even when a branch below hides
	 * the button.
	 */
	public void setCallToActionButton(Notification.ArticleBroadcastNotification notification) {
		ctaButton.setTag(notification);
		ctaButton.setText(notification.getAcknowledgeCta());
		ctaButton.setOnClickListener(this);

		MessageUtils.bindText(actionCompleteText, notification.getAcknowledgeStatusText());

		if (notification instanceof Notification.ArticleBroadcastSurveyNotification) {
			Notification.ArticleBroadcastSurveyNotification survey = (Notification.ArticleBroadcastSurveyNotification) notification;
			// && binds tighter than ||, so this holds when the survey is Finished, or when the
			// user has a completion date and the survey is not editable after completion. In that
			// case the completion text is shown, the button is hidden and the rest of the method
			// is skipped.
			if (survey.getSurveyStatus() == DsApiEnums.SurveyStatusEnum.Finished || (survey.getUserNotification().broadcast.survey.userCompleteDate != null)
					&& !survey.getSurveySettings().isEditableAfterComplete) {
				MessageUtils.bindText(actionCompleteTextAlt, survey.getCompletionText());
				ctaButton.setVisibility(View.GONE);
				return;
			}
		}
		// The button is shown only when the acknowledge CTA text is non-empty.
		if (!TextUtils.isEmpty(ctaButton.getText())) {
			ctaButton.setVisibility(View.VISIBLE);
			// The tooltip object is built only the first time for this tooltip id and only when
			// acknowledgement is required. Its b() is posted to the button to run 3000 ms later.
			if (PreferenceStore.isFirstTime(getContext(), getContext().getString(R.string.tooltip_id_broadcast_acknowledge))
					&& notification.isAcknowledgeRequired()) {
				final a.b.a.a.d tooltip = new a.b.a.a.d.a_2(getContext()).a(ctaButton)
						.a(R.layout.tooltip_layout, R.id.tooltip_text).a(R.string.tool_tip_broadcast_acknowledge)
						.b(Gravity.TOP).b(false).c(true).d(false).a();
				tooltip.a();
				ctaButton.postDelayed(new Runnable() {
					@Override public void run() {
						tooltip.b();
					}
				}, 3000);
			}
		} else {
			ctaButton.setVisibility(View.GONE);
		}
	}

	public void setEventListener(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Both the preview id and the root id route to onAttachmentClick, and nothing happens without
	 * a listener.
	 */
	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.broadcast_attachment_preview:
		case R.id.broadcast_attachment_view_root:
			if (listener != null)
				listener.onAttachmentClick(v);
			break;
		case R.id.broadcast_cta:
			// The button is disabled before the listener call and enabled again once onCtaClick
			// returns.
			ctaButton.setEnabled(false);
			if (listener != null) {
				listener.onCtaClick(v);
				ctaButton.setEnabled(true);
			}
			break;
		}
	}

	/**
	 * Lets the owner change the button's enabled state independently of onClick.
	 */
	public void setCtaEnabled(boolean enabled) {
		ctaButton.setEnabled(enabled);
	}

	/**
	 * The text comes from the notification_priority string array indexed by the enum's ordinal, so
	 * the array order must match the enum order. Normal hides the label. Low gets black text and
	 * other priorities white, each with a drawable named bg_priority_ plus the lowercase enum
	 * name, for example bg_priority_low for Low.
	 */
	public static void setPriorityLabel(@NonNull TextView priorityLabel, DsApiEnums.UserNotificationPriorityEnum priority) {
		priorityLabel.setVisibility(View.VISIBLE);
		priorityLabel.setText(priorityLabel.getContext().getResources().getStringArray(R.array.notification_priority)[priority
				.ordinal()]);
		switch (priority) {
		case Low:
			priorityLabel.setTextColor(ContextCompat.getColor(priorityLabel.getContext(), R.color.black));
			priorityLabel.setBackgroundResource(ObjectUtils.getResourceId(priorityLabel.getContext(),
					"bg_priority_" + priority.toString().toLowerCase(), "drawable"));
			break;
		case Normal:
			priorityLabel.setVisibility(View.GONE);
			break;
		default:
			priorityLabel.setTextColor(ContextCompat.getColor(priorityLabel.getContext(), R.color.white));
			priorityLabel.setBackgroundResource(ObjectUtils.getResourceId(priorityLabel.getContext(),
					"bg_priority_" + priority.toString().toLowerCase(), "drawable"));
			break;
		}
	}

	/**
	 * For the button, the clicked view's tag holds the notification set in setCallToActionButton.
	 */
	public interface ActionListener {
		void onCtaClick(View ctaButton);

		void onAttachmentClick(View attachmentPreviewRoot);
	}
}
