package com.garlevio.android.voicestorm.survey;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.garlevio.android.voicestorm.VoiceStormApp;

/**
 * An Android {@link SeekBar} that has the ability to be set to no value (thumb shown
 * but invisible).
 */
public class NoInitialValueSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private boolean hasNoValue;
    private Drawable normalThumb;
    private Drawable noValueThumb;

    public NoInitialValueSeekBar(Context context) {
        this(context, null);
    }

    public NoInitialValueSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public NoInitialValueSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    /**
     * Reads the default thumb before updateThumb swaps it out, because it is the only reference
     * kept for restoring it. The same primary-color tint goes on the track and the real thumb.
     */
    private void init() {
        // get the default thumb and set a color filter
        // on the thumb and the progress
        this.normalThumb = this.getThumb();
        this.getProgressDrawable()
                .setColorFilter(VoiceStormApp.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        this.normalThumb
                .setColorFilter(VoiceStormApp.getPrimaryColor(), PorterDuff.Mode.SRC_IN);

        // define the hidden thumb that's just a blank square
        // that is the same width and height of the default thumb
        this.noValueThumb = new ColorDrawable(Color.TRANSPARENT) {
            @Override
            public int getIntrinsicWidth() {
                // Copies the real thumb's size so that swapping thumbs keeps the same measured
                // height and thumb offset. A plain ColorDrawable has no intrinsic size.
                return NoInitialValueSeekBar.this.normalThumb.getIntrinsicWidth();
            }

            @Override
            public int getIntrinsicHeight() {
                return NoInitialValueSeekBar.this.normalThumb.getIntrinsicHeight();
            }
        };
        // set the defaults to no value, listen
        // to this object
        this.setHasNoValue(true);
        // Listens to itself so the first touch reveals the thumb. If outside code replaces this
        // listener, that reset stops.
        this.setOnSeekBarChangeListener(this);
    }

    public boolean getHasNoValue() {
        return this.hasNoValue;
    }

    public void setHasNoValue(boolean value) {
        this.hasNoValue = value;
        this.updateThumb();
    }

    private void updateThumb() {
        // choose the thumb depending on the state
        if (this.hasNoValue) {
            this.setThumb(this.noValueThumb);
            // setSplitTrack exists only from API 21. Split stays off while the thumb is invisible,
            // so no gap shows around the hidden thumb.
            if (Build.VERSION.SDK_INT >= 21)
                this.setSplitTrack(false);
        } else {
            this.setThumb(this.normalThumb);
            if (Build.VERSION.SDK_INT >= 21)
                this.setSplitTrack(true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Only a user drag clears the no-value state. Calling setProgress from code keeps the thumb
     * hidden.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // when the user starts using the scrollbar
        // always set to false
        this.setHasNoValue(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
