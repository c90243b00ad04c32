/*
 * Hosts the survey welcome screen by adding a SurveyDetailFragment with the intent extras on first
 * creation. Its up button closes the screen and, given a verify code, opens the named destination.
 */
package com.garlevio.android.voicestorm.survey;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;

public class SurveyWelcomeActivity extends BaseToolbarActivity {

  @Override protected int getTitleResId() {
    return R.string.title_activity_survey_welcome;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // An invalid session stops setup before the fragment and toolbar are configured.
    if (getLifecycleHelper().redirectIfSessionInvalid()) {
      return;
    }

    // A recreated activity gets its fragment back from the fragment manager, so the fragment is
    // added only when there is no saved state.
    if (savedInstanceState == null) {
      SurveyDetailFragment f = new SurveyDetailFragment();
      f.setArguments(getIntent().getExtras());
      getSupportFragmentManager().beginTransaction().add(R.id.container, f, SurveyDetailFragment.FRAGMENT_TAG).commit();
    }

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    tintToolbar();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        final String verifyCode = getIntent().getStringExtra("com.garlevio.android.voicestorm.VerifyCode");
        // The verify code must name an ActivityNavigator.Destination constant, which valueOf
        // resolves.
        if (!TextUtils.isEmpty(verifyCode)) {
          ActivityNavigator.launch((Context) this, ActivityNavigator.Destination.valueOf(verifyCode), getIntent().getExtras());
        }
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }
}
