/*
 * Hosts the broadcast composition flow and picks its first recipient screen. On a fresh start it
 * builds a PostBroadcastParams from the launching intent's post id and wait-until-ready extras,
 * then places one picker in the container: the organization picker when the hierarchy is enabled
 * and the user may manage organizations, otherwise the division picker when divisions are enabled,
 * otherwise the group picker. Up either jumps to the destination named by the VerifyCode extra or
 * acts as Back.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;
import com.garlevio.android.voicestorm.broadcast.BroadcastComposeHelper.PostBroadcastParams;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiSession;

public class BroadcastComposeActivity extends BaseToolbarActivity {

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_broadcast_compose;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // Shows the Up arrow, which arrives in onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Runs only on a first creation: after a restore the fragment manager brings back the
        // existing picker, and replacing it again would discard that picker's state.
        if (savedInstanceState == null) {
            PostBroadcastParams postBroadcastParams = new PostBroadcastParams();
            postBroadcastParams.postId = getIntent().getStringExtra("com.garlevio.android.voicestorm.PostId");
            // A missing extra gives false.
            postBroadcastParams.waitUntilReady = getIntent().getBooleanExtra(BroadcastComposeHelper.WAIT_UNTIL_READY, false);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // The organization check comes first, so it wins even when divisions are also enabled.
            if (DsApiConfig.getInstance().getPrivateMobileCommunityInfo().isOrganizationalHierarchyEnabled
                && DsApiSession.getInstance().getUserPrivileges().canManageOrganization) {
                fragmentTransaction.replace(
                    R.id.container,
                    BroadcastSelectOrganizationFragment.newInstance(
                        postBroadcastParams
                    )
                ).commit();
            } else if (DsApiConfig.getInstance().getCommunityInfo().enableDivisons) {
                fragmentTransaction.replace(
                    R.id.container,
                    BroadcastSelectDivisionsFragment.newInstance(
                        postBroadcastParams
                    )
                ).commit();
            } else {
                fragmentTransaction.replace(R.id.container, BroadcastSelectGroupsFragment.newInstance(postBroadcastParams)).commit();
            }
        }

        // Runs on every creation, restores included.
        tintToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The extra must equal the name of a Destination constant, because valueOf throws
                // IllegalArgumentException otherwise. An empty or missing value falls back to
                // Back.
                String verifyCode = getIntent().getStringExtra("com.garlevio.android.voicestorm.VerifyCode");
                if (!TextUtils.isEmpty(verifyCode)) {
                    ActivityNavigator.launch(
                        (Context) this,
                        ActivityNavigator.Destination.valueOf(verifyCode),
                        getIntent().getExtras()
                    );
                    // The whole extras bundle is forwarded, and this screen is finished so it does
                    // not stay beneath the destination.
                    finish();
                } else {
                    onBackPressed();
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
