package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Shows how many characters are left for a Twitter share in the attached EditText, in red once
 * the text is over the limit. The limit is Twitter's 280 until a share rule sets another.
 */
public class TwitterCharCounter extends AppCompatTextView implements TextWatcher {

    private int limit = 280;
    private EditText editText;
    private ColorStateList normalColors;

    public TwitterCharCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalColors = getTextColors();
    }

    public void setTwitterCharLimit(int limit) {
        this.limit = limit;
        update();
    }

    /**
     * Counts the given field from now on; a field attached before is no longer followed.
     */
    public void attachEditText(EditText editText) {
        if (this.editText != null) {
            this.editText.removeTextChangedListener(this);
        }
        this.editText = editText;
        editText.addTextChangedListener(this);
        update();
    }

    private void update() {
        int left = limit - (editText != null ? editText.length() : 0);
        setText(String.valueOf(left));
        if (left < 0) {
            setTextColor(Color.RED);
        } else {
            setTextColor(normalColors);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        update();
    }
}
