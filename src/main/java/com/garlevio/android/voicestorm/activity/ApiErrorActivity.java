package com.garlevio.android.voicestorm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiSession;

/**
 * Base of every screen that shows API errors. A usage-compliance error opens the compliance gate
 * and, once the member accepts, runs the caller's callback again; an unauthorized error (unless
 * ignored) ends the session; otherwise a caller's message is shown with the callback as retry.
 */
public class ApiErrorActivity extends AppCompatActivity {
    private static final int REQUEST_CODE_USAGE_COMPLIANCE = 107;
    private static final String SAVED_COMPLIANCE_CALLBACK = "com.garlevio.android.voicestorm.ComplianceCallback";

    private Callback complianceCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            complianceCallback = savedInstanceState.getParcelable(SAVED_COMPLIANCE_CALLBACK);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVED_COMPLIANCE_CALLBACK, complianceCallback);
    }

    /**
     * Returns true when the errors were dealt with here (a screen or dialog was shown), false when
     * the caller should show its own message.
     */
    public boolean handleApiErrors(boolean ignoreAuthError, String overrideMsg, Callback authCallback, DsApiError... errors) {
        if (errors != null) {
            for (DsApiError error : errors) {
                if (ErrorMessages.isUsageComplianceRequired(error)) {
                    complianceCallback = authCallback;
                    Bundle extras = BundleBuilder.create()
                            .put("com.garlevio.android.voicestorm.Message", ErrorMessages.buildMessage(this, 0, error))
                            .build();
                    startActivityForResult(ActivityNavigator.createIntent(this,
                            ActivityNavigator.Destination.MemberUsageCompliance, extras, Intent.FLAG_ACTIVITY_CLEAR_TOP),
                            REQUEST_CODE_USAGE_COMPLIANCE);
                    return true;
                }
                if (!ignoreAuthError && ErrorMessages.isUnauthorized(error)) {
                    DsApiSession.getInstance().setAccessToken((String) null);
                    if (new ActivityNavigator(this).showSessionExpiredDialog()) {
                        return true;
                    }
                }
            }
        }
        if (overrideMsg != null) {
            MessageDialog.showDialogWithCallback(this, ErrorMessages.buildMessageWithDefault(this, overrideMsg, errors),
                    null, true, authCallback);
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_USAGE_COMPLIANCE) {
            Callback callback = complianceCallback;
            complianceCallback = null;
            if (resultCode == RESULT_OK && callback != null) {
                callback.invoke(this);
            }
        }
    }
}
