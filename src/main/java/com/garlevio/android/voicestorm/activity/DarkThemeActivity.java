/*
 * Toolbar activity that uses the dark app theme, hides the action button and has no title. Its
 * toolbar colour hook always sets the scrim to white, whatever colour it is given. Its status bar
 * colour is replaced with black when the colour is null or light.
 */
package com.garlevio.android.voicestorm.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.view.View;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.util.ObjectUtils;

public class DarkThemeActivity extends BaseToolbarActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getBinding().actionButton.setVisibility(View.GONE);
    }

    @Override protected int getTitleResId() { return 0; }

    @Override public void setToolbarColor2(@ColorInt Integer color) {
        binding.setScrimColor(Integer.valueOf(Color.WHITE));
    }

    @Override public void setStatusBarColor(@ColorInt Integer color) {
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            // Only applies on API 21 and later; below that nothing happens. A null or light colour
            // falls back to black, e.g. white becomes black while a dark colour is applied as
            // given.
            if (null != color && !ObjectUtils.isLightColor(color.intValue())) {
                ActivityNavigator.applyStatusBarColor(this, color.intValue());
            } else {
                ActivityNavigator.applyStatusBarColor(this, Color.BLACK);
            }
        }
    }

    @Override public int getThemeResId() { return R.style.AppTheme_Dark; }
}
