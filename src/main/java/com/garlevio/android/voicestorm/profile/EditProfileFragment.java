/*
 * Lets the signed-in user change first name, last name and profile image, then saves through
 * ProfileManager and returns to the profile view. Image picking runs as a chain of callbacks named
 * by string: onImageClick shows a two-choice dialog, onPickImageBranch opens the gallery or
 * camera, and onPickImage checks the file size, offering a resize through onDialogButtonPressed
 * that feeds back into onPickImage. saveChanges starts up to two requests and counts them in
 * pendingSaves. onSaveImage and onSaveProfile count down, and once every request has answered they
 * refresh the profile fragment and pop this one. imageUri holds a picked but unsaved image and
 * survives rotation through the saved state.
 */
package com.garlevio.android.voicestorm.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.dolby.share.R;
import com.garlevio.android.voicestorm.ChoiceDialog;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.databinding.FragmentProfileEditBinding;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.MessageDialog;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.MediaCaptureFragment;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiUser;

public class EditProfileFragment extends BaseFragment implements MessageDialog.DialogButtonListener {
	/**
	 * Tag under which ProfileViewFragment adds this fragment to the shared container.
	 */
	public static final String FRAGMENT_TAG = EditProfileFragment.class.getName() + ".FRAGMENT_TAG";

	private FragmentProfileEditBinding binding;
	private MenuItem doneMenuItem;
	/**
	 * Picked image waiting to be uploaded; null means the image is unchanged, so saveChanges skips
	 * the upload. It is only set once a file is within the 2 MB limit.
	 */
	private Uri imageUri;
	/**
	 * Count of save requests still waiting for a callback; reset to zero by each saveChanges and
	 * decremented once per callback, on success or failure.
	 */
	private int pendingSaves;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without this, onPrepareOptionsMenu would not run, and the edit item would not be swapped
		// for the done item.
		setHasOptionsMenu(true);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Both items come from the menu ProfileViewFragment inflates; here edit is hidden and done
		// shown, the reverse of what ProfileViewFragment sets.
		menu.findItem(R.id.menu_profile_edit)
			.setVisible(false);
		// Kept so setFormEnabled can lock done while saves run; it stays null until the menu is
		// prepared, hence the null check there.
		doneMenuItem = menu.findItem(R.id.menu_profile_done);
		doneMenuItem.setVisible(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		int itemId = item.getItemId();
		switch (itemId) {
			// Done goes through the same validation and save path as the save button.
			case R.id.menu_profile_done:
				submitProfile();
				handled = true;
				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only a picked, not yet saved image is stored; onCreateView reads it back under the same
		// key.
		if (imageUri != null) {
			outState.putParcelable("com.garlevio.android.voicestorm.ImageUri", imageUri);
		}
	}

	@Override
	@Nullable
	public View onCreateView(
		final LayoutInflater inflater,
		final ViewGroup container,
		final Bundle savedInstanceState
	) {
		binding = FragmentProfileEditBinding.inflate(inflater, container, false);
		binding.setPresenter(this);
		final DsApiSession session = DsApiHelper.getInstance(getContext())
			.getSession();
		binding.setUser(session.getUser());

		String imageUrl = session.getImageUrl();

		// If this is fulfilling device rotation, retrieve the imageUri from a previous save.
		// Otherwise the pre-existing imageUrl is good.
		if (savedInstanceState != null) {
			// A restored picked image wins over the session's stored URL, so after rotation the
			// preview still shows the unsaved choice.
			imageUri = savedInstanceState.getParcelable("com.garlevio.android.voicestorm.ImageUri");
			if (imageUri != null) {
				imageUrl = imageUri.toString();
			}
		}

		// Pass the determined image URL - whether previous state URI or preexisting imageUrl -
		// to the binding.
		if (!TextUtils.isEmpty(imageUrl)) {
			// Reached only with a non-empty URL; otherwise setImageUrl is never called.
			binding.setImageUrl(imageUrl);
		}

		return binding.getRoot();
	}

	public void submitProfile() {
		validateAndSave();
	}

	// -----------------------------------------------------------------------------------------
	// region Change Profile Image
	// -----------------------------------------------------------------------------------------

	@CallbackKeep
	public void onImageClick(View v) {
		// Choice ids 4 and 5 come back to onPickImageBranch, which maps 4 to the gallery and 5 to
		// the camera, so the two methods must agree on them.
		ChoiceDialog.create()
				.addChoice(R.drawable.ic_image, R.string.pick_image_choose_image, 4)
				.addChoice(R.drawable.ic_camera, R.string.pick_image_take_photo, 5)
				.setCallback(createCallback("onPickImageBranch"))
				.show(getFragmentManager())
		;
	}

	@CallbackKeep
	private void onPickImageBranch(int branchId) {
		// Either picker reports back through onPickImage with a result code and the chosen Uri.
		final MediaCaptureFragment captureFragment = MediaCaptureFragment.getOrCreate(getFragmentManager());
		final FragmentCallback callback = createCallback("onPickImage");
		switch (branchId) {
			case 4:
				captureFragment.pickImage(callback);
				break;

			case 5:
				captureFragment.captureImage(callback);
				break;

			default:
				// Any id other than 4 or 5 only logs, and no picker opens.
				Log.e("SubmittedFragment", "onPickImage: unknown branch ID: " + branchId);
				break;
		}
	}

	@CallbackKeep
	private void onPickImage(int resultCode, Uri uri) {
		// A cancelled or failed pick falls to default and leaves the current image untouched.
		switch (resultCode) {
			case Activity.RESULT_OK:
				if (uri != null) {
					// 2097152 bytes is 2 × 1024 × 1024; because the test is strictly greater, a
					// file of exactly that size is accepted.
					final long size = ObjectUtils.getFileSize(getContext(), uri);
					// 2 MB limit
					if (size > 2097152L) {
						// Larger than max image size. Prompt to resize, or cancel.
						final MessageDialog dialog = MessageDialog.newInstance(null, getString(R.string.profile_image_size_exceeded_error), null);
						dialog.setPositiveButton(getString(R.string.image_resize));
						dialog.setNegativeButton(getString(R.string.cancel));
						// The oversize Uri travels in the dialog arguments so
						// onDialogButtonPressed can read it back under the same key.
						dialog.mergeArguments(BundleBuilder.create(new String[0])
								.put("com.garlevio.android.voicestorm.ImageUri", uri)
								.build());
						// Button presses on this dialog come back to onDialogButtonPressed.
						dialog.setButtonCallback(this, this);
						dialog.show(getFragmentManager(), MessageDialog.FRAGMENT_TAG);
					}
					else {
						// An accepted image only updates the preview here; the upload waits for
						// saveChanges.
						imageUri = uri;
						binding.setImageUrl(imageUri.toString());
					}
				}
				else {
					// RESULT_OK with a null Uri is treated as a load failure.
					MessageDialog.showErrorDialog(getActivity(), ErrorMessages.getResourceMessage(getContext(), R.string.error_load_image), true);
				}
				break;

			default:
				break;
		}
	}

	@Override
	@CallbackKeep
	public void onDialogButtonPressed(Bundle args) {
		// Only the positive (resize) button acts; cancel or any other button drops the oversized
		// image and keeps the previous one.
		final int button = args.getInt(MessageDialog.BUTTON_WHICH_KEY);
		switch (button) {
			case DialogInterface.BUTTON_POSITIVE:
				final MediaCaptureFragment captureFragment = MediaCaptureFragment.getOrCreate(getFragmentManager());
				final Uri originalUri = args.getParcelable("com.garlevio.android.voicestorm.ImageUri");
				// withArgs puts RESULT_OK before the Uri the resize produces, so the result
				// re-enters onPickImage and meets the same 2 MB check; a 3 MB photo resized to 1.5
				// MB would then be accepted.
				captureFragment.requestResize(originalUri, 2097152, createCallback("onPickImage")
						.withArgs(Activity.RESULT_OK));
				break;

			default:
				break;
		}
	}

	// -----------------------------------------------------------------------------------------
	// endregion
	// -----------------------------------------------------------------------------------------

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		onFieldEdited();
	}

	public void onCancelClicked(View unused) {
		exitEditMode();
	}

	public void onSaveClicked(View unused) {
		validateAndSave();
	}

	/**
	 * Both fields are checked before acting, so each empty one shows its error at once; a name of
	 * only spaces is not empty and passes.
	 */
	public void validateAndSave() {
		boolean isValid = true;
		if (TextUtils.isEmpty(binding.firstNameEdit.getText())) {
			binding.firstNameEdit.setError(getString(R.string.profile_field_required));
			isValid = false;
		}
		if (TextUtils.isEmpty(binding.lastNameEdit.getText())) {
			binding.lastNameEdit.setError(getString(R.string.profile_field_required));
			isValid = false;
		}

		if (isValid) {
			saveChanges();
		}
	}

	private void setFormEnabled(boolean enabled) {
		// Disabled means busy: the progress indicator shows while every input, including the image
		// click and the done item, is locked.
		binding.loadingProgress.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
		binding.saveButton.setEnabled(enabled);
		binding.firstNameEdit.setEnabled(enabled);
		binding.lastNameEdit.setEnabled(enabled);
		binding.profileImage.setClickable(enabled);
		if (doneMenuItem != null) {
			doneMenuItem.setEnabled(enabled);
		}
	}

	private void onFieldEdited() {
	}

	/**
	 * bindProfile reads from the session, so this must run after the session holds the saved user
	 * or image URL.
	 */
	private void refreshProfileFragment() {
		final ProfileViewFragment profileViewFragment = (ProfileViewFragment)
				getFragmentManager().findFragmentByTag(ProfileViewFragment.FRAGMENT_TAG);
		if (profileViewFragment != null) {
			profileViewFragment.bindProfile();
		}
	}

	public void exitEditMode() {
		setFormEnabled(true);
		// Popping the back stack undoes the transaction that added this fragment, which
		// ProfileViewFragment put on the back stack; it is skipped if the fragment is already
		// being removed.
		if (!isRemoving()) {
			getFragmentManager().popBackStack();
		}
	}

	public void saveChanges() {
		// Hide the keyboard.
		getHostActivity().hideKeyboard(null);

		final DsApiSession session = DsApiHelper.getInstance(getContext())
			.getSession();
		final DsApiUser user = session.getUser();

		String firstName = binding.firstNameEdit.getText()
			.toString();
		String lastName = binding.lastNameEdit.getText()
			.toString();

		// Counted from zero on each save; a new image plus a changed last name gives 2, and the
		// form stays locked until both callbacks arrive.
		pendingSaves = 0;

		if (imageUri != null) {
			pendingSaves++;
			// Use "onSaveImage" as the post-callback and pass it the previous image url so
			// that the old image can be invalidated.
			final FragmentCallback callback = createCallback("onSaveImage")
					.withArgs(session.getImageUrl());
			// The session's current URL is passed ahead of the upload result by withArgs, so
			// onSaveImage receives it as prevImageUrl and can evict it from Picasso's cache.
			ProfileManager.getInstance(getFragmentManager()).uploadImage(getContext(), imageUri, callback);
		}

		// The name is sent only if either part differs from the session user; a null stored name
		// also counts as changed.
		if (!firstName.equals(user.firstName) || !lastName.equals(user.lastName)) {
			pendingSaves++;
			ProfileManager.getInstance(getFragmentManager()).updateName(firstName, lastName, createCallback("onSaveProfile"));
		}

		if (pendingSaves > 0) {
			setFormEnabled(false);
		} else {
			// Nothing changed, so no request is sent and the fragment closes at once.
			exitEditMode();
		}
	}

	@CallbackKeep
	private void onSaveImage(String prevImageUrl, Bitmap image, DsApiResponse<DsApiSuccess> response) {
		// Decremented before the result check, so a failed request still counts as finished.
		pendingSaves--;
		if (ApiResponses.isSuccessful(response)) {
			// Invalidate the previous profile image.
			if (!TextUtils.isEmpty(prevImageUrl)) {
				Picasso.with(getContext())
						.invalidate(prevImageUrl);
			}
			// Store the new profile image URL in the session.
			DsApiSession.getInstance().setImageUrl(imageUri.toString());

			// The session now holds the picked Uri's string as its image URL; closing waits while
			// the name update is still pending.
			if (pendingSaves == 0) {
				refreshProfileFragment();
				exitEditMode();
			}
		} else {
			// On failure the form is unlocked so the user can retry, and the fragment stays open.
			setFormEnabled(true);
			handleApiError(true, null, null, new DsApiError[]{response.error});
		}
	}

	@CallbackKeep
	private void onSaveProfile(DsApiResponse<DsApiUser> response) {
		pendingSaves--;
		if (ApiResponses.isSuccessful(response)) {
			// The user returned by the server replaces the session user, so refreshProfileFragment
			// shows the saved names.
			DsApiHelper.getInstance(getContext())
				.getSession()
				.setUser(response.result);
			if (pendingSaves == 0) {
				refreshProfileFragment();
				exitEditMode();
			}
		} else {
			setFormEnabled(true);
			handleApiError(true, null, null, new DsApiError[]{response.error});
		}
	}

}
