package com.garlevio.android.voicestorm.accounts;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.garlevio.dsapi.v1.session.PreferenceStore;

/**
 * Logs the member out, with no screen of its own: the session, the cached data and the web log-in
 * cookies are dropped, every open screen is closed, and the app starts again from MainActivity,
 * which then leads to the log-in.
 */
public class LogoutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored tokens go too, or the next start would log the member in again; the
        // community stays for the accounts screen.
        DsApiConfig config = DsApiConfig.getInstance();
        PreferenceStore.saveSession(this, null, null, null, null, null, config.getCommunityId(),
                config.getCommunityName(), config.getCommunityUrl(), null, config.getAccentColor());
        DsApiHelper.reset(this);
        DataStore.clear();
        ActivityNavigator navigator = new ActivityNavigator(this);
        navigator.broadcastFinish();
        ActivityNavigator.launch(this, ActivityNavigator.Destination.Main);
        finish();
    }
}
