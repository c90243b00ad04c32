/*
 * Lets the user type a link, asks PostTaskFragment to import it as a post, and routes the result.
 * A click swaps the import button for a progress bar and sends the link together with the dialog's
 * arguments. onImportLink then restores the button and does one of three things: it opens the
 * SubmitPost screen with the returned post, asks for confirmation first when the post may be a
 * duplicate, or shows an error. Button presses from the MessageDialogs it opens come back through
 * onDialogButtonPressed, which tells them apart by button value and by the WHICH_DIALOG number in
 * their bundle.
 */
package com.garlevio.android.voicestorm.submit;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.ActivityNavigator.Destination;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.MessageDialog;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiPost;

import org.parceler.Parcels;

/**
 * Dialog for entering a link to import as a new post.
 */
public class ImportLinkDialog extends DialogFragment implements TextWatcher, View.OnClickListener, MessageDialog.DialogButtonListener {
    /**
     * Tag the dialog is shown under, and also the prefix of WHICH_DIALOG.
     */
    public static final String FRAGMENT_TAG = ImportLinkDialog.class.getName() + ".FRAGMENT_TAG";

    /**
     * Bundle key naming which confirmation dialog sent a button press; the duplicate-post
     * confirmation stores 1, and Bundle.getInt reads 0 when the key is absent.
     */
    private static final String WHICH_DIALOG = FRAGMENT_TAG + "whichDialog";

    private Button importButton;
    private ProgressBar progressBar;
    private EditText linkEditText;

    /**
     * Creates and shows the dialog.
     */
    public static void showDialog(@NonNull FragmentManager fragmentManager, @NonNull Bundle args) {
        ImportLinkDialog dialog = new ImportLinkDialog();
        // STYLE_NO_FRAME draws no frame around the content, and AppDialog is applied as the
        // dialog's theme.
        dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialog);
        dialog.setArguments(args);
        dialog.show(fragmentManager, FRAGMENT_TAG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.import_link_dialog, container, false);
        return root_view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The minimum width is set to the width ObjectUtils.getDisplayWidth reports, so the
        // frameless content is not sized only by its children.
        view.setMinimumWidth(ObjectUtils.getDisplayWidth(getActivity()));

        linkEditText = (EditText)view.findViewById(R.id.import_link_edit);
        linkEditText.addTextChangedListener(this);

        importButton = (Button)view.findViewById(R.id.import_link_import);
        importButton.setOnClickListener(this);

        progressBar = (ProgressBar)view.findViewById(R.id.import_link_progress);
        // Stays hidden until onClick starts an import.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // we don't care yet
    }

    /**
     * Every text change re-evaluates the button, so deleting the last character disables Import
     * again.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // enable/disable button
        importButton.setEnabled(!TextUtils.isEmpty(s));
    }

    @Override
    public void afterTextChanged(Editable s) {
        // we don't care yet
    }

    @Override
    public void onClick(View v) {
        String link = linkEditText.getText().toString();
        // findOrCreate reuses a PostTaskFragment already in this manager when there is one.
        PostTaskFragment fragment = PostTaskFragment.findOrCreate(getFragmentManager());
        // The request carries the link and this dialog's arguments; the callback names
        // onImportLink, whose parameters are those two values plus the server response.
        fragment.importPost(link, getArguments(), FragmentCallback.create("onImportLink").attachFragment(this));
        // Hiding the button while the request runs keeps a second import from being sent;
        // onImportLink shows it again.
        importButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @CallbackKeep
    private void onImportLink(String link, Bundle args, DsApiResponse<DsApiPost> response) {
        // Both outcomes need the button back, so the progress state is undone before branching.
        importButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        if (ApiResponses.isSuccessful(response)) { // success
            // The returned post is wrapped with Parceler so it can travel in a Bundle, added with
            // the link on top of the original arguments.
            args = BundleBuilder.create().putAll(args)
                    .put("com.garlevio.android.voicestorm.PostUrl", link)
                    .put("com.garlevio.android.voicestorm.Post", Parcels.wrap(response.result))
                    .build();
            // A flagged duplicate needs the user's confirmation before SubmitPost opens; that
            // launch then happens in onDialogButtonPressed.
            if (response.result.isPotentialDuplicate) {
                MessageDialog confirm = MessageDialog.newInstance(null, getString(R.string.submit_post_duplicate_post_warn), null);
                confirm.setButtonCallback(this, this);
                confirm.setPositiveButton(getString(R.string.submit_post_submit));
                confirm.setNegativeButton(getString(R.string.cancel));
                // WHICH_DIALOG = 1 marks this bundle as the duplicate confirmation checked in the
                // positive-button branch.
                confirm.mergeArguments(BundleBuilder.from(args).put(WHICH_DIALOG, 1).build());
                confirm.show(getFragmentManager(), null);
            } else {
                ActivityNavigator.launch((Context) getActivity(), Destination.SubmitPost, args);
                dismiss();
            }
        } else {  // failure
            // When the server sent an error, its data may name an existing post under duplicateId;
            // that value is stored as PostId for the error dialog's follow-up.
            if (null != response.error) {
                // getArguments can return null, so a bundle is created before writing into it.
                if (null == args) {
                    args = new Bundle();
                }
                args.putString("com.garlevio.android.voicestorm.PostId", ErrorMessages.getStringFromJson(response.error.data, "duplicateId"));
            }
            PostTaskFragment fragment = PostTaskFragment.findOrCreate(getFragmentManager());
            // handleApiError gets the first chance; only when it returns false is a message built
            // here, using the default import error resource.
            boolean received_generic_message = fragment.handleApiError(false, null, null, response.error);
            if (!received_generic_message) {
                String error_message = ErrorMessages.buildMessage(getContext(), R.string.submit_post_import_error_default, new DsApiError[]{response.error});
                // The error dialog receives args, including any PostId, and reports its buttons
                // back to this dialog.
                MessageDialog.showDialogFromFragment(this, error_message, this, args);
            }
        }
    }

    @Override
    public void onDialogButtonPressed(Bundle args) {
        // BUTTON_WHICH_KEY holds the value of the button that was pressed.
        int which_button = args.getInt(MessageDialog.BUTTON_WHICH_KEY);
        switch (which_button) {
            case AlertDialog.BUTTON_POSITIVE:
                // Only a bundle that stored WHICH_DIALOG = 1 continues; a bundle without the key
                // reads as 0 and nothing happens.
                int which_dialog = args.getInt(WHICH_DIALOG);
                if (1 == which_dialog) {
                    ActivityNavigator.launch((Context) getActivity(), Destination.SubmitPost, args);
                    dismiss();
                }  // else other dialog IDs
                break;

            // Button value -4 opens the full post view with the received bundle, tagged with
            // VerifyCode set to the SubmittedPost destination name, then closes any MessageDialog
            // still shown.
            case -4:
                args.putString("com.garlevio.android.voicestorm.VerifyCode", Destination.SubmittedPost.name());
                ActivityNavigator.launch((Context) getActivity(), Destination.ViewPostFull, args);
                MessageDialog.dismissExisting(getFragmentManager());
                break;
        }
    }
}
