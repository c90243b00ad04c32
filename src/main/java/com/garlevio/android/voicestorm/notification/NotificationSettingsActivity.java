/*
 * Hosts the notification settings fragment under a toolbar with an up button, after redirecting
 * away if the session is invalid.
 */
package com.garlevio.android.voicestorm.notification;

import android.os.Bundle;
import android.view.MenuItem;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;

public class NotificationSettingsActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops setup once the helper has redirected because the session is invalid.
        if (getLifecycleHelper().redirectIfSessionInvalid()) {
            return;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // it, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            NotificationSettingsFragment fragment = new NotificationSettingsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, NotificationSettingsFragment.fragmentTag).commit();
        }
        tintToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up launches the home destination instead of just finishing this screen.
        if (item.getItemId() == android.R.id.home) {
            // respond to menu item selection
            ActivityNavigator.launch(getContext2(), ActivityNavigator.Destination.Home);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.fragment_title_notification_settings;
    }
}
