/*
 * Hosts the channel list fragment for a valid session and passes the intent extras to it as
 * arguments. A later intent carrying the add-channel success extra has its extras merged into
 * those arguments.
 */
package com.garlevio.android.voicestorm.channel;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;

/**
 * Hosts the fragment in which the user's channels are listed.
 */
public class ChannelsActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getLifecycleHelper().redirectIfSessionInvalid()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Looks the fragment up by tag, so a copy restored after recreation is reused instead
            // of being added twice.
            if (getSupportFragmentManager().findFragmentByTag(ChannelSelectFragment.fragmentTag) == null) {
                ChannelSelectFragment channelSelectFragment = new ChannelSelectFragment();
                // Falls back to an empty bundle so the fragment always has arguments for
                // onNewIntent to copy into.
                channelSelectFragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, channelSelectFragment, ChannelSelectFragment.fragmentTag)
                        .commit();
            }

            tintToolbar();
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_channels;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Merges only on success, copying all of the new intent's extras into the list fragment's
        // arguments so it can react to the added channel.
        if (intent.hasExtra("com.garlevio.android.voicestorm.AddChannelSuccess")) {
            ChannelSelectFragment fragment = (ChannelSelectFragment) getSupportFragmentManager().findFragmentByTag(ChannelSelectFragment.fragmentTag);
            if (fragment != null) {
                fragment.getArguments().putAll(intent.getExtras());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
