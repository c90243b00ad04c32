package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A clickable text shown as an underlined link, used for actions that need no button frame.
 */
public class LinkButton extends AppCompatTextView {

    public LinkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        setClickable(true);
        setFocusable(true);
    }
}
