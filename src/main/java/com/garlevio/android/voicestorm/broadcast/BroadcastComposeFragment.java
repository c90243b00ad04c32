/*
 * Hosts the first step of composing a broadcast: the user edits a headline and message, picks
 * priority and sender, toggles the acknowledgement switch, and attaches either one image or one
 * existing post. All choices are written into a single PostBroadcastParams object, which is saved
 * across instance state and handed to the channel-selection fragment when the user taps Next.
 * Attachments arrive asynchronously through onChooseImage and onChoosePost, which are also
 * replayed from onCreateView to rebuild the attachment views. Oversized images go through a
 * MessageDialog and a resize request before they come back to onChooseImage.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.SenderInfo;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.MediaCaptureFragment;
import com.garlevio.android.voicestorm.activity.MessageDialog;
import com.garlevio.android.voicestorm.customviews.BroadcastDetailView;
import com.garlevio.android.voicestorm.customviews.PostSnippetView;
import com.garlevio.android.voicestorm.databinding.FragmentBroadcastComposeBinding;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.android.voicestorm.util.MessageUtils;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;

import org.parceler.Parcels;

public class BroadcastComposeFragment extends BaseFragment
		implements MessageDialog.DialogButtonListener {
    public static final String TAG = BroadcastComposeFragment.class.getName() + "TAG";

	/**
	 * Both keys are built from TAG, so they stay distinct from keys that other fragments put in
	 * the same bundles.
	 */
	private static final String POST_PARAMS_KEY = TAG + ".BUNDLE_POST_BROADCAST_PARAMS";
	private static final String REQUEST_CODE_KEY = TAG + ".REQUEST_CODE";

	/**
	 * Working copy of the broadcast being composed; every dialog and callback writes into it, and
	 * it is passed on to the next screen.
	 */
	BroadcastComposeHelper.PostBroadcastParams postParams;
	FragmentBroadcastComposeBinding binding;



	/**
	 * The params are wrapped with Parceler under SEND_BROADCAST_ARGS, which onCreate reads back on
	 * a fresh start.
	 */
	public static BroadcastComposeFragment newInstance(BroadcastComposeHelper.PostBroadcastParams postBroadcastParams) {
		BroadcastComposeFragment fragment = new BroadcastComposeFragment();
		Bundle args = BundleBuilder.create()
				.putParcelable(BroadcastComposeHelper.SEND_BROADCAST_ARGS,
						Parcels.wrap(BroadcastComposeHelper.PostBroadcastParams.class, postBroadcastParams))
				.build();

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null saved state means a fresh start, so params come from the arguments; after
		// recreation they come from onSaveInstanceState instead, keeping the user's edits.
		if (savedInstanceState == null) {
			postParams = (BroadcastComposeHelper.PostBroadcastParams) Parcels.unwrap(getOwnArguments().getParcelable(BroadcastComposeHelper.SEND_BROADCAST_ARGS));
			// work on a copy, detached from the original set of params
			postParams = BroadcastComposeHelper.PostBroadcastParams.copyOf(postParams);
		}
		else {
			postParams = Parcels.unwrap(savedInstanceState.getParcelable(POST_PARAMS_KEY));
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		binding = FragmentBroadcastComposeBinding.inflate(inflater, container, false);
		getActivity().setTitle(R.string.title_activity_broadcast_compose);
		binding.setHandler(this);
		this.setHasOptionsMenu(true);

		// A null result hides the recipient label entirely instead of showing an empty one.
		SenderInfo recipientInfo = BroadcastComposeHelper.appendRecipientCount(getContext(), new SenderInfo(), postParams);
		if (recipientInfo != null) {
			binding.attachmentLabel.setText(recipientInfo.build());
		}
		else {
			binding.attachmentLabel.setVisibility(View.GONE);
		}

		// Drafts get no draft button.
		binding.draftButton.setVisibility(postParams.isDraft() ? View.GONE : View.VISIBLE);

		// attach the attachments to the view
		if (postParams.attachmentUri != null) {
			// Replaying the choose callbacks with RESULT_OK rebuilds the attachment views from the
			// saved params after the view is recreated.
			onChooseImage(Activity.RESULT_OK, postParams.attachmentUri);
		}
		if (postParams.postId != null) {
			onChoosePost(Activity.RESULT_OK, DataStore.getPost(postParams.postId));
		}

		setPriority(postParams.getPriority());
		// Runs after the attachments are replayed, so this state wins over the setChecked(false)
		// that onChoosePost applies.
		binding.requireAckSwitch.setChecked(postParams.sendNotification);
		return binding.getRoot();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The string resource id doubles as the menu item id, which onOptionsItemSelected matches
		// on.
		menu.add(0, R.string.broadcast_compose_next, 1, R.string.broadcast_compose_next).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		getHostActivity().tintMenuIcons();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case R.string.broadcast_compose_next:
				if (validateHeadline()) {
					openReview();
				}
				// The event counts as handled even when validation fails and the screen stays put.
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(POST_PARAMS_KEY, Parcels.wrap(postParams));
		super.onSaveInstanceState(outState);
	}

	// move to the next screen
	private void openReview() {
		// The title comes from messageField, normalized and flattened to one line; the message
		// comes from headlineField with line breaks turned into HTML breaks.
		postParams.title = ObjectUtils.normalizeText(binding.messageField.getText().toString()).replace(System.lineSeparator()," ");
		Log.d(TAG, postParams.title);
		postParams.message = binding.headlineField.getText().toString().replace(System.lineSeparator(), "<br />");

		// replace the compose fragment with the next one
		getFragmentManager().beginTransaction()
				.setCustomAnimations(
						R.anim.slide_left_enter, R.anim.slide_left_exit,
						R.anim.slide_right_enter, R.anim.slide_right_exit)
				.replace(R.id.container, BroadcastSelectChannelsFragment.newInstance(postParams))
				.addToBackStack(BroadcastSelectGroupsFragment.TAG)
				.commit();
	}

	// validate the headline
	private boolean validateHeadline() {
		boolean result = true;

		// Checks the same field that supplies postParams.title in openReview.
		if (TextUtils.isEmpty(binding.messageField.getText().toString())) {
			String error = getString(R.string.broadcast_compose_headline_empty_error);
			binding.messageField.setError(error);
			result = false;
		}
		return result;
	}

	@SuppressWarnings("unused")
	@CallbackKeep
	public void onClickRecipients(View view) {
		String[] items = null;
		String title = null;
		// User recipients take precedence; divisions are listed only when there are no user
		// recipients.
		if (postParams.hasUserRecipients()) {
			items = ObjectUtils.collectField(DataStore.getUsers(postParams.userIds), "name");
			title = getString(R.string.broadcast_compose_recipients_list_title);
		}
		else if (postParams.hasDivisionRecipients()) {
			items = ObjectUtils.collectField(DataStore.getDivisions(postParams.divisionIds), "name");
			title = getString(R.string.broadcast_compose_divisions_list_title);
		}

		// With no recipients of either kind, or an empty name list, no dialog is shown.
		if (items == null || items.length < 1) {
			return;
		}

		// A null item listener makes the list read-only; only OK closes it.
		new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
				.setTitle(title)
				.setItems(items, null)
				.setCancelable(true)
				.setPositiveButton(R.string.ok, null)
				.create().show();
	}

    // intentionally empty
	public void onClickNoop(View v) {
        ;
    }

    public void showPriorityDialog(View v) {
        // labels are listed in reverse order of the priority enum
        final String[] lablesPriority = ObjectUtils.reverse(getResources().getStringArray(R.array.notification_priority));

		// The labels are reversed, so the enum ordinal maps to index (n - 1) - ordinal: with three
		// labels, ordinal 0 is shown at index 2 and ordinal 2 at index 0. The one-element array
		// lets the anonymous listeners update the choice.
		final int[] selected = {(lablesPriority.length - 1) - postParams.getPriority().ordinal()};
        new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                .setTitle(getString(R.string.dialog_title_select_priority))
                .setSingleChoiceItems(lablesPriority, selected[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selected[0] = which;
                    }
                })
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Applies the inverse mapping, so index 2 of three labels goes back to
                        // ordinal 0.
                        setPriority(DsApiEnums.UserNotificationPriorityEnum.values()[ (lablesPriority.length - 1) - selected[0] ]);
						// Urgent is already stored before this confirmation; confirming keeps it
						// and only Cancel resets it to Normal.
						if (postParams.getPriority().equals(DsApiEnums.UserNotificationPriorityEnum.Urgent)) {
                            new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                                .setMessage(ObjectUtils.normalizeText(getString(R.string.broadcast_compose_urgent_priority_warn)))
                                .setPositiveButton(R.string.broadcast_compose_urgent_priority_confirm_btn, null)
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        setPriority(DsApiEnums.UserNotificationPriorityEnum.Normal);
                                    }
                                })
                                .create().show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

	private void setPriority(DsApiEnums.UserNotificationPriorityEnum prio) {
		BroadcastDetailView.setPriorityLabel(binding.priorityLabel, prio);
		// The priority is stored as the enum's string form.
		postParams.priority = prio.toString();
	}

    public void showSenderDialog(View v) {
        final DsApiSession session = DsApiSession.getInstance();
        final String[] lablesChoice = {DsApiConfig.getInstance().getCommunityInfo().translatedCommunityName, session.getUserName(getContext())};
        // Index 0 is the community name and index 1 is the current user, so the user is
        // preselected only when the params already carry the session user's id.
        final int[] selected = {(postParams.currentUserId != session.getUserId()) ? 0 : 1};

        new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                .setTitle(R.string.broadcast_compose_choose_sender_title)
                .setSingleChoiceItems(lablesChoice, selected[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selected[0] = which;
                    }
                })
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (selected[0] == 1) {
                            postParams.currentUserId = session.getUserId();
                        } else {
							// -1 marks the broadcast as sent in the community's name rather than
							// the user's.
							postParams.currentUserId = -1L;
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
	}

	/**
	 * Expects an attachment view at index 0 of attachmentLayout, where both choose callbacks
	 * insert it; afterwards the picker and the acknowledgement switch are shown again.
	 */
	public void clearAttachments(View v) {
		MessageUtils.beginTransition(binding.scrollableContent);
		MessageUtils.beginTransition(binding.attachmentContainer);

		binding.attachmentLayout.setVisibility(View.GONE);
		binding.attachmentLayout.removeViewAt(0);
		binding.attachmentContainer.setVisibility(View.VISIBLE);
		binding.requireAckSwitch.setVisibility(View.VISIBLE);

		// Both are cleared because only one attachment of either kind is kept.
		postParams.attachmentUri = null;
		postParams.postId = null;
	}


	@SuppressWarnings({"unused", "ResultOfMethodCallIgnored"})
	@CallbackKeep
	public void onCheckChangedRequireAck(CompoundButton checkBox, boolean value) {
		postParams.sendNotification = value;
	}

	public void onAttachClick(View v) {
		switch (v.getId()) {
			case R.id.attach_image:
				// The callback names the target method as a string, so onChooseImage must keep its
				// name and its (int, Uri) signature.
				MediaCaptureFragment.getOrCreate(getFragmentManager())
						.pickImage(createCallback("onChooseImage"));
				break;
			case R.id.attach_post:
				// The post search is added over this fragment rather than replacing it, so this
				// view and its field values stay in place; it is given the same params.
				getFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                R.anim.slide_up_enter, R.anim.slide_up_exit,
                                R.anim.slide_down_enter, R.anim.slide_down_exit)
						.add(R.id.container, PostSearchFragment.newInstance(postParams))
						.addToBackStack(null).commit();
				break;
		}
	}

	/**
	 * Swaps the attach buttons for the attachment preview with an animated transition.
	 */
	private void showAttachments() {
		MessageUtils.beginTransition(binding.attachmentLayout);
		binding.attachmentContainer.setVisibility(View.GONE);
		binding.attachmentLayout.setVisibility(View.VISIBLE);
	}

	@CallbackKeep
	public void onChoosePost(int resultCode, DsApiPost post) {
		// Any result other than RESULT_OK, or a null post, leaves the screen unchanged.
		switch (resultCode) {
			case Activity.RESULT_OK:
				if (post != null) {
					PostSnippetView snippetView = (PostSnippetView) LayoutInflater.from(getContext()).inflate(R.layout.include_post_snippet_view, binding.attachmentLayout, false);

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// Placing the snippet below the cancel button keeps that button visible above
					// the preview.
					params.addRule(RelativeLayout.BELOW, binding.cancelButton.getId());
					snippetView.setLayoutParams(params);
					snippetView.setBackground(null);
					// Index 0 is where clearAttachments expects to find the attachment view.
					binding.attachmentLayout.addView(snippetView, 0);

					snippetView.bind(post);

					// A post attachment hides and unchecks the acknowledgement switch, so no
					// acknowledgement is requested with a post.
					binding.requireAckSwitch.setVisibility(View.GONE);
					binding.requireAckSwitch.setChecked(false);

					// The post title only fills an empty headline and never overwrites typed text.
					if (TextUtils.isEmpty(binding.messageField.getText())) {
						binding.messageField.setText(post.title);
					}
					postParams.postId = post.postId;
					showAttachments();
				}
				break;
		}
	}

	@CallbackKeep
	public void onChooseImage(int resultCode, Uri uri) {
		switch (resultCode) {
			case Activity.RESULT_OK:
				if (uri != null) {
					// For example, a 6,000,000-byte image exceeds 5242880 (5 × 1024 × 1024) and
					// goes to the resize dialog; a 5,000,000-byte image is attached directly.
					long selectedImageSize = ObjectUtils.getContentSize(getContext(), uri);
					// images above 5 MB must be resized first
					if (selectedImageSize > 5242880L) {
						MessageDialog dialog = MessageDialog.newInstance(
								null, getString(R.string.error_image_size_exceeded), null);
						dialog.setPositiveButton(getString(R.string.image_resize));
						dialog.setNegativeButton(getString(R.string.cancel));
						// The URI and request code ride in the dialog arguments so
						// onDialogButtonPressed can recover them after the dialog returns, even if
						// this fragment was recreated.
						dialog.mergeArguments(
								BundleBuilder.create().putParcelable("com.garlevio.android.voicestorm.ImageUri", uri).build());
						dialog.setButtonCallback(this, this);
						dialog.mergeArguments(BundleBuilder.create()
								.putInt(REQUEST_CODE_KEY, 5241).build());
						dialog.show(getFragmentManager(), MessageDialog.FRAGMENT_TAG);
						// Leaves attachmentUri unchanged; the image is attached only when the
						// resized result comes back through this method.
						break;
					}
					postParams.attachmentUri = uri;

					ImageView snippetView = new ImageView(getContext());
					snippetView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					snippetView.setAdjustViewBounds(true);
					// Inserted at index 0 so clearAttachments removes this view.
					binding.attachmentLayout.addView(snippetView, 0);

					snippetView.setImageURI(postParams.attachmentUri);
                    binding.requireAckSwitch.setVisibility(View.VISIBLE);
					showAttachments();
				} else {
					// RESULT_OK with a null URI is treated as a failed image load and reported in
					// a dialog.
					String errorMessage = ErrorMessages.getResourceMessage(
							getContext(), R.string.error_load_image);
                    MessageDialog.showErrorDialog(getActivity(), errorMessage, true);
				}
				break;
		}
	}


	/*
	 * MessageDialog.DialogButtonListener
	 *
	 */
	@Override
	public void onDialogButtonPressed(Bundle result) {
		switch (result.getInt(MessageDialog.BUTTON_WHICH_KEY)) {
			case AlertDialog.BUTTON_POSITIVE:
				break;
			case AlertDialog.BUTTON_NEUTRAL:
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				break;
		}

		// Dialogs without a request code read as 0 and fall through to the default case.
		int requestCode = result.getInt(REQUEST_CODE_KEY);
		switch (requestCode) {
			case 5241:
				// Only the positive button starts a resize; cancelling drops the oversized image
				// without attaching it.
				if (result.getInt(MessageDialog.BUTTON_WHICH_KEY) == AlertDialog.BUTTON_POSITIVE) {
					// The callback is pre-filled with RESULT_OK, so the resized image comes back
					// through onChooseImage under the same 5242880-byte limit that triggered the
					// dialog.
					MediaCaptureFragment.getOrCreate(getFragmentManager())
							.requestResize((Uri) result.getParcelable("com.garlevio.android.voicestorm.ImageUri"),
									5242880,
									createCallback("onChooseImage").withArgs(Activity.RESULT_OK));
				}
				break;
			default:
				break;
		}
	}
}
