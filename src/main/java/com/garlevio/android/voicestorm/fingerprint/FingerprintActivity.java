package com.garlevio.android.voicestorm.fingerprint;

import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;
import com.garlevio.android.voicestorm.databinding.FingerprintFragmentBinding;

/**
 * Asks for the member's fingerprint before a stored session is used. A recognised fingerprint
 * returns RESULT_OK; "use password" (or back) returns RESULT_CANCELED, after which MainActivity
 * clears fingerprint log-in and leads to the log-in screen.
 */
public class FingerprintActivity extends BaseToolbarActivity {
    private TextView statusText;
    private CancellationSignal cancellationSignal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FingerprintFragmentBinding content = FingerprintFragmentBinding.inflate(getLayoutInflater(), binding.container, true);
        LinearLayout root = (LinearLayout) content.getRoot();
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView promptText = new TextView(this);
        promptText.setText(R.string.fingerprint_prompt);
        root.addView(promptText);
        statusText = new TextView(this);
        root.addView(statusText);
        Button passwordButton = new Button(this);
        passwordButton.setText(R.string.fingerprint_use_password);
        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        root.addView(passwordButton);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cancellationSignal = new CancellationSignal();
        FingerprintManagerCompat.from(this).authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
                statusText.setText(R.string.fingerprint_not_recognized);
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                statusText.setText(errString);
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                statusText.setText(helpString);
            }
        }, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.fingerprint_title;
    }
}
