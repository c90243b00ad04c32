/*
 * Shows a content creator's user overview and a date through a data-bound layout inflated into
 * this view. Every constructor ends in initViews. Outside the layout editor it inflates the
 * binding, while in edit mode it adds a labelled TextView placeholder instead. The setters pass
 * their values to the binding, and formatDate turns a Date into display text.
 */
package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.databinding.CreatorViewBinding;
import com.garlevio.android.voicestorm.util.DateFormatter;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;

import java.util.Date;

public class CreatorView extends LinearLayout {
	private CreatorViewBinding binding;

	public CreatorView(Context context) {
		this(context, null, 0);
	}

	public CreatorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CreatorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// binding exists only outside edit mode, so setUserOverview and setDate need a real
		// runtime.
		if (!isInEditMode()) {
			binding = CreatorViewBinding.inflate(inflater, this, true);
		} else {
			TextView textView = new TextView(getContext());
			textView.setText(CreatorView.class.getSimpleName());
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setCompoundDrawablePadding(15);
			textView.setCompoundDrawablesWithIntrinsicBounds(
					ContextCompat.getDrawable(getContext(), R.drawable.channel_drupal), null, null, null);

			addView(textView);
		}
	}

	public void setUserOverview(DsApiUserOverview userOverview) {
		binding.setUser(userOverview);
	}

	public void setDate(Date date) {
		binding.setDate(date);

	}

	/**
	 * Static and uses the application instance as context, so it can be called without a view. A
	 * null date gives an empty string.
	 */
	public static CharSequence formatDate(Date date) {
		return date != null ? DateFormatter.format(VoiceStormApp.getInstance(), date.getTime()) : "";
	}
}
