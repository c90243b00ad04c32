/*
 * Toolbar activity that hosts a single WebFragment loading the URL from the PostUrl intent extra,
 * with an up button that acts like back.
 */
package com.garlevio.android.voicestorm.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import com.dolby.share.R;

public class WebActivity extends BaseToolbarActivity {
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The fragment is tagged and only added when no fragment with that tag exists, so a
            // recreated activity keeps its restored fragment instead of loading the URL again.
            if (null == getSupportFragmentManager().findFragmentByTag("WebFragment")) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, WebFragment.newInstance(
                                getIntent().getStringExtra("com.garlevio.android.voicestorm.PostUrl"), null),
                                "WebFragment")
                        .commit();
            }

        tintToolbar();
    }

    @Override protected int getTitleResId() { return -1; }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through onBackPressed, the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
