package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.garlevio.android.voicestorm.AppResourceIds;
import com.garlevio.android.voicestorm.VoiceStormApp;

/**
 * Button whose background, and optionally its text, is tinted with the community accent color.
 */
public class AccentColorButton extends AppCompatButton {
	/**
	 * Below API 21 the background drawable is wrapped for tinting and the tint list gains pressed
	 * and focused states. From API 21 the platform tints the drawable directly.
	 */
	static boolean useLegacyTint = Build.VERSION.SDK_INT < 21;

	Drawable backgroundDrawable;

	public AccentColorButton(Context context) {
		super(context);
		applyStyledTextColor(context, null, 0);
	}

	public AccentColorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyledTextColor(context, attrs, 0);
	}

	public AccentColorButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyStyledTextColor(context, attrs, defStyle);
	}

	@Override protected void onFinishInflate() {
		super.onFinishInflate();

		backgroundDrawable = getBackground();

		if (backgroundDrawable != null) {
			// The wrapper, not the original drawable, receives the tint below API 21, so the
			// wrapper is what gets set back as the background.
			if (useLegacyTint)
				backgroundDrawable = DrawableCompat.wrap(backgroundDrawable);

			// getAccentColor() returns an Integer that is unboxed here.
			// VoiceStormApp.getPrimaryColor() must be non-null outside edit mode.
			DrawableCompat.setTintList(backgroundDrawable, createTintStateList(getAccentColor()));
			setBackground(backgroundDrawable);
		}
	}

	private Integer getAccentColor() {
		Integer color = VoiceStormApp.getPrimaryColor();
		// This fallback applies only in the layout editor preview. At runtime the color comes only
		// from the app.
		if (color == null && isInEditMode()) {
			color = 0xFF18BCCE;
		}
		return color;
	}

	private void applyStyledTextColor(Context context, AttributeSet attrs, int defStyle) {
		TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, AppResourceIds.StyleableIds.AccentColorButton, defStyle, 0);
		// Index 0 is the first attribute of the AccentColorButton styleable. When it is true, the
		// text also takes the accent color, which is unboxed the same way.
		if (styledAttributes.getBoolean(0, false)) {
			setTextColor(getAccentColor());
		}
		styledAttributes.recycle();
	}

	/**
	 * Create a ColorStateList from the accent color with a disabled and a normal state. Below Api level 21 the
	 * pressed and focused states are added as well.
	 *
	 * @param accentColor the color used for the normal state
	 * @return ColorStateList type which can be set in view.setBackgroundTintList(..) or in drawable.setTintStateList(..)
	 */
	public ColorStateList createTintStateList(@ColorInt int accentColor) {
		ColorStateList tintList = null;

		int index = 0;
		// Both arrays must be sized to the number of states added below: 4 below API 21 (disabled,
		// pressed, focused, default) and 2 otherwise.
		int[][] states = new int[(useLegacyTint ? 4 : 2)][];
		int[] colors = new int[(useLegacyTint ? 4 : 2)];

		// ColorStateList uses the first spec that matches. The empty default spec matches every
		// state, so it must stay last.
		states[index] = new int[] { -android.R.attr.state_enabled };
		// Below API 21 a disabled button keeps the full accent color. From API 21 it gets the
		// theme's disabled alpha.
		colors[index++] = useLegacyTint ? accentColor : withDisabledAlpha(getContext(), accentColor);

		if (useLegacyTint) {
			// Before Api level 21
			// We use the pressed color for both focused and pressed state
			states[index] = new int[] { android.R.attr.state_pressed };
			colors[index++] = pressedColor(getContext(), accentColor);
			states[index] = new int[] { android.R.attr.state_focused };
			colors[index++] = pressedColor(getContext(), accentColor);
		}

		// Use the accent color for the normal state
		states[index] = new int[] {};
		colors[index++] = accentColor;
		tintList = new ColorStateList(states, colors);
		return tintList;
	}

	/**
	 * Applies the theme's disabled alpha to the given color.
	 *
	 * @param themedColor the base color
	 * @return the base color with the disabled alpha applied
	 */
	@ColorInt
	private static int withDisabledAlpha(Context context, @ColorInt int themedColor) {
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, typedValue, true);
		// For example, an alpha of 255 with a theme disabledAlpha of 0.5 gives 127.5, which rounds
		// to 128.
		float disabledAlpha = Color.alpha(themedColor) * typedValue.getFloat();

		return ColorUtils.setAlphaComponent(themedColor, Math.round(disabledAlpha));
	}

	/**
	 * Gets the pressed color to use for a given base color.
	 *
	 * @param themedColor the base color
	 * @return a composite pressed color derived from <code>color</code>
	 */
	@ColorInt
	private static int pressedColor(Context context, @ColorInt int themedColor) {
		// For an opaque color the result equals the input. A translucent color keeps its RGB but
		// becomes more opaque: alpha 0x80 composites to about 0xC0.
		return ColorUtils.compositeColors(themedColor, themedColor);
	}
}
