/*
 * Hosts the survey questions screen. On first creation it adds a SurveyQuestionsViewModel fragment
 * with the intent extras as arguments, and its cross-shaped up button closes the screen and may
 * open another destination.
 */
package com.garlevio.android.voicestorm.survey;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;

public class SurveyQuestionsActivity extends BaseToolbarActivity {

  @Override protected int getTitleResId() {
    return R.string.title_activity_survey_question;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // An invalid session ends setup here, so the fragment and toolbar are left unset.
    if (getLifecycleHelper().redirectIfSessionInvalid()) {
      return;
    }

    // After a recreation the fragment manager restores the fragment, so adding it again would
    // stack a second copy.
    if (savedInstanceState == null) {
      SurveyQuestionsViewModel f = new SurveyQuestionsViewModel();
      f.setArguments(getIntent().getExtras());
      getSupportFragmentManager().beginTransaction().add(R.id.container, f, SurveyQuestionsViewModel.FRAGMENT_TAG).commit();
    }

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_cross);

    tintToolbar();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        // A non-empty verify code extra is read as the name of an ActivityNavigator.Destination
        // constant, which is launched with the same extras after this screen finishes.
        final String verifyCode = getIntent().getStringExtra("com.garlevio.android.voicestorm.VerifyCode");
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
