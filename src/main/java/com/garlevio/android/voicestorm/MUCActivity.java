package com.garlevio.android.voicestorm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiSuccess;

/**
 * The member usage-compliance gate, opened when the API answers usage_compliance_required. The
 * gate shows the community's message (extra "com.garlevio.android.voicestorm.Message"); accepting
 * is recorded with the community and returns RESULT_OK so the caller retries its request,
 * declining leads to the decline screen, which offers to log out or go back to the gate.
 */
public class MUCActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            MucGateFragment fragment = new MucGateFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, MucGateFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    /**
     * Tells the community that the member accepted, then returns RESULT_OK; if that fails, the
     * gate stays with the error shown.
     */
    public void accept() {
        new AsyncTask<Void, Void, DsApiResponse<DsApiSuccess>>() {
            @Override
            protected DsApiResponse<DsApiSuccess> doInBackground(Void... params) {
                return ApiCalls.acceptUsageCompliance();
            }

            @Override
            protected void onPostExecute(DsApiResponse<DsApiSuccess> response) {
                if (ApiResponses.isSuccessful(response)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(MUCActivity.this, ErrorMessages.buildMessage(MUCActivity.this, R.string.error_default,
                            response.error), Toast.LENGTH_LONG).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void showDecline() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new MucDeclineFragment(), MucDeclineFragment.FRAGMENT_TAG)
                .addToBackStack(MucDeclineFragment.FRAGMENT_TAG)
                .commit();
    }

    @Override
    protected int getTitleResId() {
        return R.string.muc_title;
    }
}
