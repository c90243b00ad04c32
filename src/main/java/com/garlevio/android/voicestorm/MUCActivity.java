package com.garlevio.android.voicestorm;

import android.os.Bundle;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;

/**
 * The member usage-compliance gate, opened when the API answers usage_compliance_required. The
 * gate shows the community's message (extra "com.garlevio.android.voicestorm.Message"); accepting
 * returns RESULT_OK so the caller retries its request, declining leads to the decline screen,
 * which offers to log out or go back to the gate.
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

    public void accept() {
        setResult(RESULT_OK);
        finish();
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
