/*
 * Builds the gate in code on the inflated binding root: the message, then Accept and Decline
 * buttons that call back into the hosting activity. The message comes from the
 * "com.garlevio.android.voicestorm.Message" argument, which MUCActivity copies from its intent
 * extras. If that argument is null or empty, the default muc_message string is shown. Both clicks
 * cast the host to MUCActivity, so this fragment works only inside it.
 */
package com.garlevio.android.voicestorm;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.databinding.MucGateFragmentBinding;

/**
 * The gate of MUCActivity: the compliance message with Accept and Decline.
 */
public class MucGateFragment extends Fragment {
    public static final String FRAGMENT_TAG = MucGateFragment.class.getName() + ".FRAGMENT_TAG";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MucGateFragmentBinding binding = MucGateFragmentBinding.inflate(inflater, container, false);
        LinearLayout root = (LinearLayout) binding.getRoot();
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        // Null when the fragment has no arguments or the key is absent.
        String message = getArguments() != null ? getArguments().getString("com.garlevio.android.voicestorm.Message") : null;
        TextView messageView = new TextView(getContext());
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the default
        // text.
        messageView.setText(TextUtils.isEmpty(message) ? getString(R.string.muc_message) : message);
        root.addView(messageView);
        Button acceptButton = new Button(getContext());
        acceptButton.setText(R.string.muc_accept);
        // Each click starts a new accept request off the main thread. The gate stays until one
        // succeeds, which finishes the activity with RESULT_OK.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MUCActivity) getActivity()).accept();
            }
        });
        root.addView(acceptButton);
        Button declineButton = new Button(getContext());
        declineButton.setText(R.string.muc_decline);
        // Replaces the gate with the decline screen and records a back stack entry, so the decline
        // screen's Back button or the system back returns here.
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MUCActivity) getActivity()).showDecline();
            }
        });
        root.addView(declineButton);
        return root;
    }
}
