/*
 * Inflates the accounts layout into the toolbar base's container and wires its two buttons. Both
 * buttons launch the log-in destination and then call finish(), so this screen is gone from the
 * back stack. The stored community is offered only when an account count and a positive community
 * id are stored.
 */
package com.garlevio.android.voicestorm.accounts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;
import com.garlevio.dsapi.v1.session.PreferenceStore;

/**
 * The accounts this device has logged in to (the stored community, if any) and a way to log in
 * with another email. Either choice opens the log-in screen.
 */
public class AccountsActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With attachToRoot true, inflate returns the container itself, and both buttons are then
        // looked up inside it.
        View content = LayoutInflater.from(this).inflate(R.layout.layout_accounts, (ViewGroup) findViewById(R.id.container), true);

        final long sphereId = PreferenceStore.getLastSphereId(this);
        Button currentButton = (Button) content.findViewById(R.id.accounts_current);
        // Both checks must pass, or the button is hidden; a stored name alone is never offered
        // without a positive id.
        if (PreferenceStore.getAccountCount(this) > 0 && sphereId > 0) {
            String name = PreferenceStore.getSphereName(this);
            // An empty stored name falls back to the id, e.g. sphere 42 with no name formats the
            // string with "42".
            currentButton.setText(getString(R.string.accounts_login_to, TextUtils.isEmpty(name) ? String.valueOf(sphereId) : name));
            currentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.launch(AccountsActivity.this, ActivityNavigator.Destination.Login,
                            BundleBuilder.create().put("com.garlevio.android.voicestorm.SphereId", sphereId).build());
                    finish();
                }
            });
        } else {
            currentButton.setVisibility(View.GONE);
        }
        content.findViewById(R.id.accounts_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the button above, this passes an empty bundle, so no SphereId extra
                // reaches the log-in screen.
                ActivityNavigator.launch(AccountsActivity.this, ActivityNavigator.Destination.Login, new Bundle());
                finish();
            }
        });
    }

    @Override
    protected int getTitleResId() {
        return R.string.accounts_title;
    }
}
