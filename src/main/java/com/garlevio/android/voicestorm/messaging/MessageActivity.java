/*
 * Hosts the messaging screens in one container, starting with the conversation list once the
 * session check passes.
 */
package com.garlevio.android.voicestorm.messaging;

import android.os.Bundle;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;

public class MessageActivity extends BaseToolbarActivity {

  @Override
  protected int getTitleResId() {
    return R.string.app_name;
  }


  @Override
  public boolean onSupportNavigateUp() {
    // Up leaves a conversation for the list, and the list for the screen before
    onBackPressed();
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if(!getLifecycleHelper().redirectIfSessionInvalid()) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      ConversationMessageFragment messageFragment =
          (ConversationMessageFragment)getSupportFragmentManager().findFragmentByTag(ConversationMessageFragment.FRAGMENT_TAG);
      // A message fragment found by tag means one is already showing, so no list is placed over
      // it. Otherwise a new list replaces whatever the container holds.
      if (messageFragment == null) {
        ConversationListFragment fragment = new ConversationListFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager()
             .beginTransaction()
             .replace(R.id.container, fragment, ConversationListFragment.fragmentTag)
             .commit();
      }
    }
  }
}
