package com.garlevio.android.voicestorm.customlayouts;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A FrameLayout that can cover its content with a spinner and an optional message. The cover
 * takes the touches while it shows, and with a delay set it appears only after that many ms, so a
 * short operation does not flash it.
 */
public class ProgressLayout extends FrameLayout {

    private LinearLayout progressView;
    private TextView messageView;
    private int delay;
    private boolean showing;

    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            progressView.setVisibility(VISIBLE);
            progressView.bringToFront();
        }
    };

    public ProgressLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressView = new LinearLayout(context);
        progressView.setOrientation(LinearLayout.VERTICAL);
        progressView.setGravity(Gravity.CENTER);
        progressView.setBackgroundColor(0xB3FFFFFF);
        progressView.setClickable(true);
        progressView.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setVisibility(GONE);
        progressView.addView(messageView);
        progressView.setVisibility(GONE);
        addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The delay in ms before a later show makes the cover visible; 0 shows it at once.
     */
    public ProgressLayout setDelay(int delay) {
        this.delay = delay;
        return this;
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
    }

    public void show() {
        showing = true;
        removeCallbacks(showRunnable);
        if (delay > 0) {
            postDelayed(showRunnable, delay);
        } else {
            showRunnable.run();
        }
    }

    public void hide() {
        showing = false;
        removeCallbacks(showRunnable);
        progressView.setVisibility(GONE);
    }

    public void showProgress() {
        show();
    }

    public void hideProgress() {
        hide();
    }

    /**
     * True from show until hide, also while the delay is still running.
     */
    public boolean isShowing() {
        return showing;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(showRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (showing && progressView.getVisibility() != View.VISIBLE) {
            show();
        }
    }
}
