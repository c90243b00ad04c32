/*
 * Hosts one DivisionsFragment and passes it the launching intent's extras as arguments. The up
 * arrow finishes the screen.
 */
package com.garlevio.android.voicestorm;

import android.os.Bundle;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;

/**
 * Hosts the DivisionsFragment: the member's divisions, which they may edit.
 */
public class DivisionsActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the session check redirects, onCreate stops here, so no fragment is added and the
        // action bar is left untouched.
        if (getLifecycleHelper().redirectIfSessionInvalid()) {
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on first creation. After recreation the fragment manager restores the fragment, and
        // adding it again would stack a duplicate over it.
        if (savedInstanceState == null) {
            DivisionsFragment fragment = new DivisionsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, DivisionsFragment.class.getName())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up just finishes, so the member returns to whichever screen opened this one.
        finish();
        return true;
    }

    @Override
    protected int getTitleResId() {
        return R.string.divisions_title;
    }
}
