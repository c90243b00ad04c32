/*
 * Runs without a view and guides the choice of post type through a chain of dialogs. A first
 * ChoiceDialog offers image, link and, when allowed, video. On a device with a camera, image and
 * video then offer picking or capturing, and MediaCaptureFragment delivers the media to
 * onPickImage or onPickVideo. Those check the image's file size or the video's duration and then
 * launch the SubmitPost screen with the media uri. The link choice hands off to ImportLinkDialog
 * with this fragment's arguments. Each dialog's callback names the method that switches on its
 * item ids, so ids 1 to 7 must stay in step between the two.
 */
package com.garlevio.android.voicestorm.submit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.ChoiceDialog;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.ActivityNavigator.Destination;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.MediaCaptureFragment;
import com.garlevio.android.voicestorm.activity.MessageDialog;
import com.garlevio.android.voicestorm.media.MediaMetadata;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.DsApiConfig;

public class SubmitPostOptionFragment extends BaseFragment implements MessageDialog.DialogButtonListener {
    public static final String FRAGMENT_TAG = SubmitPostOptionFragment.class.getName() + ".FRAGMENT_TAG";

    /**
     * Holds the option dialog, whether found in the manager or newly shown.
     */
    private ChoiceDialog dialog;

    public static SubmitPostOptionFragment newInstance() {
        SubmitPostOptionFragment fragment = new SubmitPostOptionFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The option dialog is shown only on a fresh creation and only when none is already in the
        // fragment manager, so it does not appear twice.
        if (null == savedInstanceState) {
            dialog = (ChoiceDialog) getFragmentManager().findFragmentByTag(ChoiceDialog.FRAGMENT_TAG);
            if (null == dialog) {
                showOptionDialog();
            }
        }
        // Null because this fragment has no view of its own.
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores a placeholder so the saved bundle is never empty; onCreateView shows the option
        // dialog only when savedInstanceState is null.
        outState.putString("DUMMY", "DUMMY");
    }

    private void showOptionDialog() {
        // These ids must match the ones onSubmitBranch switches on.
        final int BRANCH_MEDIA = 1;
        final int BRANCH_LINK = 2;
        final int BRANCH_VIDEO = 3;

        ChoiceDialog.ChoiceDialogBuilder builder = ChoiceDialog.builder();
        builder.setTitle(R.string.submit_post_dialog_title);

        String postGuidelineText = DsApiConfig.getInstance().getCommunityInfo().postGuidelineText;
        if (!TextUtils.isEmpty(postGuidelineText)) {
            builder.setMessage(postGuidelineText);
        } else {
            builder.setMessage(R.string.submit_post_dialog_message_default);
        }
        builder.addItem(R.drawable.ic_image, R.string.submit_post_dialog_image, BRANCH_MEDIA);
        builder.addItem(R.drawable.ic_link, R.string.submit_post_dialog_link, BRANCH_LINK);
        // Video is offered only when the configured maximum video size is above zero and the
        // device runs API 21 (Lollipop) or later; a maximum of 0 hides the item.
        boolean video_allowed = 0 < DsApiConfig.getInstance().getPrivateMobileCommunityInfo().maximumVideoFileSize;
        boolean video_supported = video_allowed && (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT);
        if (video_supported) {
            builder.addItem(R.drawable.ic_movie, R.string.submit_post_dialog_video, BRANCH_VIDEO);
        }

        // The callback names onSubmitBranch, which receives the chosen item id.
        builder.setCallback(createCallback("onSubmitBranch"));

        dialog = builder.show(getFragmentManager());
    }

    @CallbackKeep
    private void onSubmitBranch(int branchIndex) {

        final int BRANCH_MEDIA = 1;
        final int BRANCH_LINK = 2;
        final int BRANCH_VIDEO = 3;
        // Capture needs a camera, so without one each media branch skips its pick-or-capture
        // dialog.
        boolean camera_supported = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

        switch (branchIndex) {
            case BRANCH_MEDIA:
                // With a camera the user chooses between an existing image and a new photo;
                // without one, onPickImageBranch(4) opens the image picker directly.
                if (camera_supported) {
                    showImagePicker();
                } else {
                    // launch image picker
                    onPickImageBranch(4);
                }
                break;

            // The link dialog receives this fragment's arguments, which ImportLinkDialog sends
            // along with the import request.
            case BRANCH_LINK:
                // dialog for link
                ImportLinkDialog.showDialog(getFragmentManager(), getArguments());
                break;

            case BRANCH_VIDEO:
                // With a camera the user chooses between an existing video and a new recording;
                // without one, onPickVideoBranch(6) opens the video picker directly.
                if (camera_supported) {
                    showVideoPicker();
                } else {
                    // launch video picker
                    onPickVideoBranch(6);
                }
                break;
            default:
                Log.e("SubmittedFragment", "onSubmitBranch: unknown branch ID: " + branchIndex);
                break;
        }
    }

    private void showImagePicker() {
        // Ids 4 and 5 are the ones onPickImageBranch switches on.
        ChoiceDialog.builder()
                .setTitle(R.string.submit_post_pick_image_title)
                .addItem(R.drawable.ic_image, R.string.pick_image_choose_image, 4)
                .addItem(R.drawable.ic_camera, R.string.pick_image_take_photo, 5)
                .setCallback(createCallback("onPickImageBranch"))
                .show(getFragmentManager());
    }

    @CallbackKeep
    private void onPickImageBranch(int branchIndex) {
        // Both picking and capturing deliver their result to onPickImage.
        MediaCaptureFragment captureFragment = MediaCaptureFragment.getOrCreate(getFragmentManager());
        FragmentCallback callback = createCallback("onPickImage");
        switch (branchIndex) {
            case 4:
                captureFragment.pickImage(callback);
                break;
            case 5:
                captureFragment.captureImage(callback);
                break;
            default:
                Log.e("SubmittedFragment", "onPickImage: unknown branch ID: " + branchIndex);
                break;
        }
    }

    @CallbackKeep
    private void onPickImage(int resultCode, Uri uri) {
        // Only RESULT_OK is handled; any other result code does nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (null != uri) {
                    long image_size = ObjectUtils.getFileSize(getContext(), uri);
                    // The limit is 5242880 bytes (5 × 1024 × 1024). A 6000000-byte image asks the
                    // user to resize, while exactly 5242880 bytes passes.
                    if (5242880L < image_size) {
                        MessageDialog message = MessageDialog.newInstance(null, getString(R.string.submit_post_error_image_size_exceeded), null);
                        message.setPositiveButton(getString(R.string.image_resize));
                        message.setNegativeButton(getString(R.string.cancel));
                        // The image uri travels in the dialog's arguments so onDialogButtonPressed
                        // can resize it.
                        message.mergeArguments(BundleBuilder.create().put("com.garlevio.android.voicestorm.ImageUri", uri).build());
                        message.setButtonCallback(this, this);
                        message.show(getFragmentManager(), MessageDialog.FRAGMENT_TAG);
                    } else {
                        // The SubmitPost screen gets a new bundle holding only the image uri.
                        ActivityNavigator.launch((Context) getActivity(), Destination.SubmitPost, BundleBuilder.create().put("com.garlevio.android.voicestorm.PostImageUrl", uri).build());
                    }
                } else {
                    // A RESULT_OK without a uri is reported as an image load error.
                    MessageDialog.showErrorDialog(getActivity(), ErrorMessages.getResourceMessage(getContext(), R.string.error_load_image), true);
                }
                break;
        }
    }

    @Override
    public void onDialogButtonPressed(Bundle args) {
        // Only the positive (resize) button acts here; other buttons do nothing in this method.
        switch (args.getInt(MessageDialog.BUTTON_WHICH_KEY)) {
            case AlertDialog.BUTTON_POSITIVE:
                MediaCaptureFragment captureFragment = MediaCaptureFragment.getOrCreate(getFragmentManager());
                // The callback carries RESULT_OK, so a resized image comes back through
                // onPickImage's RESULT_OK branch and is size-checked again.
                FragmentCallback callback = createCallback("onPickImage").withArgs(Activity.RESULT_OK);
                Uri uri = args.getParcelable("com.garlevio.android.voicestorm.ImageUri");
                // Resizes toward the same 5242880-byte limit that onPickImage checks.
                captureFragment.requestResize(uri, 5242880, callback);
                break;
        }
    }

    private void showVideoPicker() {
        // Ids 6 and 7 are the ones onPickVideoBranch switches on.
        ChoiceDialog.builder()
                .setTitle(R.string.submit_post_dialog_video)
                .addItem(R.drawable.ic_movie, R.string.pick_image_choose_video, 6)
                .addItem(R.drawable.ic_video, R.string.pick_image_take_video, 7)
                .setCallback(createCallback("onPickVideoBranch"))
                .show(getFragmentManager());
    }

    @CallbackKeep
    private void onPickVideoBranch(int branchIndex) {
        MediaCaptureFragment captureFragment = MediaCaptureFragment.getOrCreate(getFragmentManager());
        // Both picking and capturing deliver the uri and its metadata to onPickVideo.
        FragmentCallback callback = createCallback("onPickVideo");
        switch (branchIndex) {
            case 6:
                captureFragment.pickVideo(callback);
                break;
            case 7:
                captureFragment.captureVideo(callback);
                break;
            default:
                Log.e("SubmittedFragment", "onPickVideo: unknown branch ID: " + branchIndex);
                break;
        }
    }

    @CallbackKeep
    private void onPickVideo(int resultCode, Uri uri, MediaMetadata metadata) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                // Both values are needed, since the duration comes from the metadata.
                if (null != uri && null != metadata) {
                    // test length
                    long video_duration = metadata.getDuration();
                    Log.w("SubmitPostOptionFragment", "VideoDuration (ms): " + video_duration + ", max: 241000");
                    // The limit is 241000 ms (241 s), and a clip of exactly that length passes. A
                    // 240000 ms clip passes, while a 241500 ms clip shows the duration error.
                    if (241000L < video_duration) {
                        String error_message = getString(R.string.submit_post_error_video_duration_exceeded);
                        MessageDialog.showSimpleDialog(getActivity(), error_message, false);
                    } else {
                        // PostVideoUrl is the extra SubmitPostActivity's onCreate reads to decide
                        // on resolution and size checks and on compression.
                        ActivityNavigator.launch((Context) getActivity(), Destination.SubmitPost, BundleBuilder.create().put("com.garlevio.android.voicestorm.PostVideoUrl", uri).build());
                    }
                } else {
                    MessageDialog.showErrorDialog(getActivity(), ErrorMessages.getResourceMessage(getContext(), R.string.error_load_video), true);
                }
                break;
        }
    }
}
