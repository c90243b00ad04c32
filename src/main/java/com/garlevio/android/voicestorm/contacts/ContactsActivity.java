/*
 * Hosts InviteContactsFragment and passes it the launching intent's extras as its arguments. In
 * registration mode it hides the toolbar, inflates a title helper into the container and places
 * the fragment in that helper's inner container. Otherwise it enables the toolbar's up button. An
 * invalid session redirects and stops all further setup.
 */
package com.garlevio.android.voicestorm.contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;
import com.garlevio.android.voicestorm.databinding.LoginTitleHelperBinding;

public class ContactsActivity extends BaseToolbarActivity {
    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning early skips adding the fragment and tinting the toolbar once a redirect has
        // begun.
        if (getLifecycleHelper().redirectIfSessionInvalid()) {
            return;
        }

        // The default fragment host; registration mode swaps it for the helper's container.
        containerId = R.id.container;

        FragmentManager fragmentManager = getSupportFragmentManager();

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("com.garlevio.android.voicestorm.RegistrationMode", false)) {
            // on signup screen
            getToolbar().setVisibility(View.GONE);

            ViewGroup container = (ViewGroup) findViewById(R.id.container);
            LoginTitleHelperBinding loginTitleHelperBinding = LoginTitleHelperBinding.inflate(getLayoutInflater(), container, true);
            loginTitleHelperBinding.setHelperIndex(VoiceStormApp.getPrimaryColor());
            loginTitleHelperBinding.setHelperText(getTitle().toString());

            containerId = R.id.login_helper_container;
        } else {
            // enable toolbar back button
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }
        }

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, so adding again would duplicate it.
        if (savedInstanceState == null) {
            Fragment contactsFragment = new InviteContactsFragment();
            contactsFragment.setArguments(extras);
            fragmentManager.beginTransaction().add(containerId, contactsFragment, InviteContactsFragment.FRAGMENT_TAG).commit();
        }

        tintToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes the activity, and the item is still passed on to the superclass.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_contacts;
    }
}
