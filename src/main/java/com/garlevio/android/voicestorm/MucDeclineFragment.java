/*
 * Builds the decline screen in code on top of the inflated binding root: a padded message and two
 * buttons. Back pops the back stack entry that MUCActivity.showDecline added, which brings the
 * gate back. Logout opens the logout destination and finishes the hosting activity.
 */
package com.garlevio.android.voicestorm;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.databinding.MucDeclineFragmentBinding;

/**
 * Shown after declining the compliance gate: the app can't be used without accepting, so the
 * member may go back to the gate or log out.
 */
public class MucDeclineFragment extends Fragment {
    public static final String FRAGMENT_TAG = MucDeclineFragment.class.getName() + ".FRAGMENT_TAG";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MucDeclineFragmentBinding binding = MucDeclineFragmentBinding.inflate(inflater, container, false);
        // The cast requires the layout's root to be a LinearLayout. The views added below are
        // appended after whatever the layout already holds.
        LinearLayout root = (LinearLayout) binding.getRoot();
        // Converts 16 dp to pixels. Density 2.0 gives 32 px, and 1.33 gives 21.28, which rounds to
        // 21.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView messageView = new TextView(getContext());
        messageView.setText(R.string.muc_decline_message);
        root.addView(messageView);
        Button backButton = new Button(getContext());
        backButton.setText(R.string.muc_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the replace transaction from showDecline, so the gate fragment is shown
                // again.
                getFragmentManager().popBackStack();
            }
        });
        root.addView(backButton);
        Button logoutButton = new Button(getContext());
        logoutButton.setText(R.string.muc_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.launch(getActivity(), ActivityNavigator.Destination.Logout);
                // MUCActivity finishes without setting a result, so its caller receives the
                // default RESULT_CANCELED rather than RESULT_OK.
                getActivity().finish();
            }
        });
        root.addView(logoutButton);
        return root;
    }
}
