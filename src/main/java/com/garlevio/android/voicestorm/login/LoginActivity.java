package com.garlevio.android.voicestorm.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.DarkThemeActivity;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.session.device.DeviceCapabilities;
import com.garlevio.dsapi.v1.type.DsApiAuthGetSphere;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;

/**
 * create an account for a new community and device
 */
public class LoginActivity extends DarkThemeActivity {

  /**
   * Perform initialization of all fragments and loaders.
   *
   * @param savedInstanceState If the activity is being re-initialized after
   *                           previously being shut down then this Bundle contains the data it most
   *                           recently supplied in {@link #onSaveInstanceState}.  <b><i>Note: Otherwise it is null.</i></b>
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Nothing is started here when the lifecycle helper already reports ready.
    if (!getLifecycleHelper().redirectIfSessionInvalid()) {

      String emailAddress = null;
      long sphereId = 0;
      Bundle bundle = getIntent().getExtras();
      if(bundle != null) {
        // A missing sphere id reads as 0, and any id not greater than 0 falls through to the
        // custom-domain or email paths.
        sphereId = bundle.getLong("com.garlevio.android.voicestorm.SphereId", 0);
        emailAddress = bundle.getString("BUNDLE_EMAIL", null);
      }

      // only start on a fresh start; when the activity is restored, its fragments are re-attached automatically
      // CONSIDER: should we show each of these steps, or maybe only the last one
      if (savedInstanceState == null) {
        // Precedence: a stored sphere id wins over the custom app domain, which wins over the
        // email form.
        if (0L < sphereId) {
          // if there is a previous sphere, then log in to it
          LoginTaskFragment.obtain(getSupportFragmentManager()).getSphereById(sphereId, createCallback("onSphere"));
        } else if (!TextUtils.isEmpty(DeviceCapabilities.getCustomAppDomain())) {
          LoginTaskFragment.obtain(getSupportFragmentManager()).getSphereByMatch(
              DeviceCapabilities.getCustomAppDomain(), createCallback("onSphere"));
        } else {
          LoginTaskFragment.obtain(getSupportFragmentManager()).showEmailLogin(emailAddress);
        }
      }
    }
  }

  /**
   * Invoked by name, so it must keep matching the string given to createCallback("onSphere").
   */
  @CallbackKeep
  private void onSphere(DsApiResponse<DsApiAuthGetSphere> result) {
    if (ApiResponses.isSuccessful(result)) {
      LoginTaskFragment.obtain(getSupportFragmentManager()).fetchCommunityInfo(result.result, createCallback("onCommunityInfo"));
    } else {
      // The error screen gets no email here, so its retry relaunches login without one to
      // pre-fill.
      LoginTaskFragment.obtain(getSupportFragmentManager()).showError(null, R.string.error_default, result.error);
    }
  }

  @CallbackKeep
  void onCommunityInfo(DsApiResponse<DsApiCommunityInfo> result, DsApiResponse<DsApiPrivateMobileCommunityInfo> privateMobileResult) {
    // Both responses must succeed; the config is only updated then, so a partial success leaves it
    // unchanged.
    if (ApiResponses.isSuccessful(result) && ApiResponses.isSuccessful(privateMobileResult)) {
      DsApiConfig.getInstance().setCommunityInfo(result.result);
      DsApiConfig.getInstance().setPrivateMobileCommunityInfo(privateMobileResult.result);
      // These automatic paths never have an email address to pass on.
      LoginTaskFragment.obtain(getSupportFragmentManager()).warnKeyboardOrShowWebLogin(null);
    } else {
      LoginTaskFragment.obtain(getSupportFragmentManager())
          .showError(null, R.string.login_community_info_error_default, result.error, privateMobileResult.error);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override protected int getTitleResId() {
    // Login activity has no title
    return 0;
  }

  public void applyLocale() {
    // NEW_TASK | CLEAR_TASK starts Main as the root of a fresh task, removing this activity and
    // anything beneath it.
    Intent intent = ActivityNavigator.createIntent(this, ActivityNavigator.Destination.Main, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    // FILL_IN_ACTION | FILL_IN_DATA lets the saved intent's action and data replace the ones
    // already set on the new intent.
    if (getIntent().hasExtra("com.garlevio.android.voicestorm.MainIntent")) {
      // Ensure that the Main activity will be started with the same intent as it was initiated
      intent.fillIn((Intent) getIntent().getParcelableExtra("com.garlevio.android.voicestorm.MainIntent"), Intent.FILL_IN_ACTION | Intent.FILL_IN_DATA);
    }
    startActivity(intent);
    finish();
  }
}
