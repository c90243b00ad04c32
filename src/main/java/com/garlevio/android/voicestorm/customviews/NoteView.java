/*
 * Shows a note that collapses to about three lines ending in a bold label, expands when its text
 * is tapped, and animates the height of the text's container. Text metrics come once from the
 * laid-out text in a pre-draw pass and sit in static fields, so every instance shares them. Each
 * setNotes measures the full height with an off-screen copy of the text view and caps it to get
 * the collapsed height. applyExpanded switches between full and shortened text, and one reused
 * animator drives the container height through onAnimationUpdate.
 */
package com.garlevio.android.voicestorm.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;

public class NoteView extends LinearLayout
        implements ValueAnimator.AnimatorUpdateListener, OnClickListener {

    private interface PreDrawCallback {
        void onReady(boolean success);
    }

    /**
     * These are static, so the first instance to pass its pre-draw sets them for all instances.
     * wrapWidth is the text's inner width and verticalPadding is its top plus bottom padding.
     */
    private static float wrapWidth;
    private static float lineHeight;
    private static float verticalPadding;
    private static float maxCollapsedHeight;

    /**
     * Built once and reused, so it keeps the string read through the first instance that builds
     * it.
     */
    private static Spannable moreNoteText;

    private ValueAnimator animator;
    private boolean expanded;
    private boolean measured;
    private String notes;

    private TextView notesText;
    private FrameLayout notesContainer;
    private float collapsedHeight;
    private float expandedHeight;

    public NoteView(Context context) {
        this(context, null);
    }

    public NoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        notesText = findViewById(R.id.note_view_notes_text);
        notesContainer = findViewById(R.id.note_view_notes_text_container);
        notesText.setOnClickListener(this);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    /**
     * Before the first measurement the work waits for the pre-draw pass, because widths are zero
     * until layout. Both paths measure, apply the current expanded state at once, then jump the
     * container from 0 to the target height with a 0 ms animation.
     */
    public void setNotes(String notes) {
        this.notes = notes;
        notesText.setText(notes);
        if (measured) {
            measureCollapsedHeight();
            applyExpanded(expanded, false);
            animateToState(true, false);
        }
        else {
            waitForPreDraw(new PreDrawCallback() {
                @Override
                public void onReady(boolean success) {
                    measured = success;
                    measureCollapsedHeight();
                    applyExpanded(expanded, false);
                    animateToState(true, false);
                }
            });
        }
    }

    /**
     * Measures the notes in a plain text view that copies notesText's size, typeface, spacing and
     * font padding, at most wrapWidth wide and with no height limit. Example: a measured 200 px
     * with a 90 px cap and 16 px padding gives 216 expanded and 106 collapsed.
     */
    private void measureCollapsedHeight() {
        final TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, notesText.getTextSize());
        tv.setTypeface(notesText.getTypeface());
        tv.setLineSpacing(notesText.getLineSpacingExtra(), notesText.getLineSpacingMultiplier());
        tv.setIncludeFontPadding(notesText.getIncludeFontPadding());
        tv.setText(notes);
        tv.measure(
                MeasureSpec.makeMeasureSpec((int) wrapWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );
        expandedHeight = tv.getMeasuredHeight();
        collapsedHeight = expandedHeight > maxCollapsedHeight ? maxCollapsedHeight : expandedHeight;
        expandedHeight += verticalPadding;
        collapsedHeight += verticalPadding;
    }

    /**
     * Runs once: on the first pre-draw the listener computes the shared metrics and removes
     * itself. It returns true so drawing goes ahead.
     */
    private void waitForPreDraw(final PreDrawCallback callback) {
        notesText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Paint.FontMetrics fontMetrics = notesText.getPaint().getFontMetrics();
                lineHeight = fontMetrics.bottom - fontMetrics.ascent;
                verticalPadding = notesText.getPaddingBottom()
                        + notesText.getPaddingTop();
                wrapWidth = notesText.getWidth() - notesText.getPaddingLeft()
                        - notesText.getPaddingRight();
                // Ascent minus top is the room above the first line's ascent, and three line
                // heights are added to it. With top -30, ascent -25 and bottom 8, a line is 33 and
                // the cap is 5 + 99 = 104.
                maxCollapsedHeight = fontMetrics.ascent - fontMetrics.top + 3 * lineHeight;
                notesText.getViewTreeObserver().removeOnPreDrawListener(this);
                callback.onReady(true);
                return true;
            }
        });
    }

    /**
     * Finds where the third line ends, from the live layout or a fresh StaticLayout at wrapWidth,
     * and measures the text up to there as one run. That width minus the label's width is the room
     * given to ellipsize, so the shortened text plus the label fill about three lines.
     */
    private Spannable buildMoreNoteText() {
        if (moreNoteText == null) {
            moreNoteText = new SpannableStringBuilder(getResources().getString(R.string.note_view_more_note));
            moreNoteText.setSpan(new StyleSpan(Typeface.BOLD), 0, moreNoteText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int lastLineEndIndex = notesText.getLayout() != null
                ? notesText.getLayout().getLineEnd(2)
                : new StaticLayout(notes, notesText.getPaint(), (int) wrapWidth, Layout.Alignment.ALIGN_NORMAL,
                notesText.getLineSpacingMultiplier(), notesText.getLineSpacingExtra(), notesText.getIncludeFontPadding()).getLineEnd(2);
        float lastLineWidth = notesText.getPaint().measureText(notes.substring(0, lastLineEndIndex));
        StaticLayout textFinal = new StaticLayout(moreNoteText, notesText.getPaint(), (int) wrapWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0,
                false);
        float moreNoteWidth = textFinal.getLineWidth(0);
        CharSequence eplipsizedText = TextUtils.ellipsize(notes, notesText.getPaint(), lastLineWidth - moreNoteWidth, TextUtils.TruncateAt.END);
        return SpannableStringBuilder.valueOf(eplipsizedText).append(moreNoteText);
    }

    private void toggleExpanded() {
        applyExpanded(!expanded, true);
    }

    /**
     * With show true the height grows from 0 to the current target; with false it shrinks from the
     * target to 0.
     */
    private void animateToState(boolean show, boolean animated) {
        float from = show ? 0 : (expanded ? expandedHeight : collapsedHeight);
        float to = show ? (expanded ? expandedHeight : collapsedHeight) : 0;
        animateHeight(from, to, animated);
    }

    /**
     * The third argument only sets the duration: 300 ms, or 0 for an instant jump. The single
     * animator is reused, so each call restarts it with new values.
     */
    private void animateHeight(float fromValue, float toValue, boolean expanded) {
        if (animator == null) {
            animator = new ValueAnimator();
            animator.addUpdateListener(this);
        }
        animator.setFloatValues(fromValue, toValue);
        animator.setDuration(expanded ? 300 : 0);
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        ViewGroup.LayoutParams params = notesContainer.getLayoutParams();
        params.height = Math.round((float) animator.getAnimatedValue());
        notesContainer.setLayoutParams(params);
    }

    /**
     * Does nothing when the full text fits within the collapsed height, so short notes keep their
     * full text and the flag stays as it was.
     */
    private void applyExpanded(boolean expanded, boolean animated) {
        if (expandedHeight > collapsedHeight) {
            this.expanded = expanded;
            if (expanded) {
                notesText.setText(notes);
                animateHeight(collapsedHeight, expandedHeight, animated);
            }
            else {
                notesText.setText(buildMoreNoteText());
                animateHeight(expandedHeight, collapsedHeight, animated);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.note_view_notes_text:
                toggleExpanded();
                break;
        }
    }
}
