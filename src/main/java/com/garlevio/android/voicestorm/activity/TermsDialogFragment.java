/*
 * Builds a plain alert dialog with a title, the terms text taken from the fragment's arguments,
 * and one OK button.
 */
package com.garlevio.android.voicestorm.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dolby.share.R;

/**
 * Shows the terms of use handed in under "com.garlevio.android.voicestorm.Message".
 */
public class TermsDialogFragment extends DialogFragment {
    public static final String TAG = TermsDialogFragment.class.getName() + ".FRAGMENT_TAG";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = BaseToolbarActivity.nonNullBundle(getArguments());
        // The OK button has no listener of its own; an AlertDialog button still dismisses the
        // dialog when pressed.
        return new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .setTitle(R.string.terms_title)
                .setMessage(args.getString("com.garlevio.android.voicestorm.Message"))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
