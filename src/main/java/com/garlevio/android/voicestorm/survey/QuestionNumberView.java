/*
 * Builds a square numbered label for one survey step, sized and margined for a LinearLayout, and
 * picks its colors once in the constructor by comparing the step with the current and most
 * answered steps.
 */
package com.garlevio.android.voicestorm.survey;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.garlevio.android.voicestorm.VoiceStormApp;

/**
 * {@link android.support.v7.widget.AppCompatTextView} showing the 1-based number of a survey question.
 *
 * Questions past the most answered one, other than the current one, are shown greyed out;
 * all others use the app's primary color.
 */
public class QuestionNumberView extends AppCompatTextView {
    public QuestionNumberView(Context context, int surveyStep, int currentStepOrdinal, int mostAnsweredStepOrdinal, int circleSize,
                              int margin) {
        super(context);
        // surveyStep is 0-based, so step 0 shows as 1.
        this.setText(Integer.toString((surveyStep + 1)));
        this.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));

        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        this.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(circleSize, circleSize);
        params.setMargins(margin, margin, margin, margin);

        this.setLayoutParams(params);
        // Example: with current 4 and most answered 2, step 3 is greyed, step 4 stays active as
        // the current one, and steps 0 to 2 are active.
        if (surveyStep > mostAnsweredStepOrdinal && surveyStep != currentStepOrdinal) {
            applyInactiveStyle();
        } else {
            applyActiveStyle();
        }
    }

    private void applyActiveStyle() {
        this.setBackgroundColor(VoiceStormApp.getPrimaryColor());
        this.setTextColor(Color.WHITE);
    }

    private void applyInactiveStyle() {
        this.setBackgroundColor(Color.parseColor("#D2D2D2"));
        this.setTextColor(Color.BLACK);
    }
}
