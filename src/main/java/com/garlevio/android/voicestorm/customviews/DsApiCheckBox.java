package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * A check box that shows a state held by the API, such as whether the user liked a post. A tap
 * only reports the click; the checked state changes when the owner sets it from the answer.
 */
public class DsApiCheckBox extends AppCompatCheckBox {

    public DsApiCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void toggle() {
    }
}
