/*
 * Hosts the language screen. After base setup it stops if the session check redirects, then
 * enables the Up button. It adds a LanguageFragment to the container only on first creation,
 * because on recreation the fragment manager restores the fragment itself. Finally it tints the
 * toolbar.
 */
package com.garlevio.android.voicestorm.activity;

import android.os.Bundle;

import com.dolby.share.R;

@SuppressWarnings("SpellCheckingInspection")
public class LanguageActivity extends BaseToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLifecycleHelper().redirectIfSessionInvalid()) {
            return;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (savedInstanceState == null) {
            LanguageFragment fragment = new LanguageFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, LanguageFragment.FRAGMENT_TAG)
                    .commit();
        }

        tintToolbar();
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_language;
    }
}
