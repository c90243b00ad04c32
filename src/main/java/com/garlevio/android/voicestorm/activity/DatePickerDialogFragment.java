/*
 * The setters write into the fragment's arguments bundle, which is created on first use. That lets
 * the settings travel with the fragment. onCreateDialog reads them back to build an AlertDialog
 * holding a date picker above a time picker. onClick turns the pickers into a Calendar and passes
 * the arguments' entries, the button and the chosen time to a FragmentCallback also stored in the
 * arguments. The static helpers store dates in bundles as epoch milliseconds.
 */
package com.garlevio.android.voicestorm.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date and time for a scheduled share or broadcast. The start date is read from DATE_KEY
 * (now when absent). A button press hands the listener the dialog's arguments with
 * MessageDialog.BUTTON_WHICH_KEY and the chosen date under DATE_KEY.
 */
public class DatePickerDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    public static final String TAG = DatePickerDialogFragment.class.getName() + ".FRAGMENT_TAG";
    public static final String FRAGMENT_TAG = TAG;
    /**
     * All three tag names hold the same string, so any of them finds the same fragment.
     */
    public static final String DATE_PICKER_TAG = TAG;
    /**
     * Holds a long of epoch milliseconds; it is the start date on the way in and the chosen date
     * on the way out.
     */
    public static final String DATE_KEY = DatePickerDialogFragment.class.getName() + ".DATE";
    /**
     * The prompt shown above the pickers; both names are used by callers.
     */
    public static final String MESSAGE_KEY = DatePickerDialogFragment.class.getName() + ".MESSAGE";
    public static final String DATE_PROMPT_KEY = MESSAGE_KEY;
    private static final String POSITIVE_BUTTON_KEY = DatePickerDialogFragment.class.getName() + ".POSITIVE_BUTTON";
    private static final String SHOW_NEGATIVE_KEY = DatePickerDialogFragment.class.getName() + ".SHOW_NEGATIVE";
    private static final String CALLBACK_KEY = "com.garlevio.android.voicestorm.Callback";

    private DatePicker datePicker;
    private TimePicker timePicker;

    /**
     * Makes the chained setters work on a fragment created with no arguments.
     */
    private Bundle ownArguments() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        return getArguments();
    }

    public DatePickerDialogFragment setPositiveButton(String text) {
        ownArguments().putString(POSITIVE_BUTTON_KEY, text);
        return this;
    }

    public DatePickerDialogFragment setShowNegativeButton(boolean show) {
        ownArguments().putBoolean(SHOW_NEGATIVE_KEY, show);
        return this;
    }

    /**
     * Only the host fragment is kept; the listener is called back through it by method name.
     */
    public DatePickerDialogFragment setButtonCallback(MessageDialog.DialogButtonListener listener, @NonNull Fragment host) {
        // A null listener stores nothing and leaves any earlier callback in place.
        if (listener != null) {
            ownArguments().putParcelable(CALLBACK_KEY,
                    new FragmentCallback(MessageDialog.DialogButtonListener.class.getMethods()[0].getName(), host));
        }
        return this;
    }

    public DatePickerDialogFragment setTarget(MessageDialog.DialogButtonListener listener, @NonNull Fragment host) {
        return setButtonCallback(listener, host);
    }

    public DatePickerDialogFragment setDialogListener(MessageDialog.DialogButtonListener listener, @NonNull Fragment host) {
        return setButtonCallback(listener, host);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = ownArguments();
        // Starts at the current time, which stays in use when the arguments hold no date.
        Calendar calendar = Calendar.getInstance();
        Date date = getSelectedDate(args);
        if (date != null) {
            calendar.setTime(date);
        }
        datePicker = new DatePicker(getActivity());
        datePicker.setCalendarViewShown(false);
        // Calendar months and DatePicker months are both zero-based, so the month passes through
        // unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker = new TimePicker(getActivity());
        // HOUR_OF_DAY is 0–23, the range setCurrentHour takes in both 12- and 24-hour display.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        LinearLayout pickers = new LinearLayout(getActivity());
        pickers.setOrientation(LinearLayout.VERTICAL);
        pickers.addView(datePicker);
        pickers.addView(timePicker);
        // The stacked pickers are wrapped in a ScrollView, so they can scroll when they are taller
        // than the dialog.
        ScrollView content = new ScrollView(getActivity());
        content.addView(pickers);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme).setView(content);
        String message = args.getString(MESSAGE_KEY);
        if (!TextUtils.isEmpty(message)) {
            builder.setTitle(message);
        }
        String positive = args.getString(POSITIVE_BUTTON_KEY);
        // A missing or empty button text falls back to R.string.ok.
        builder.setPositiveButton(TextUtils.isEmpty(positive) ? getString(R.string.ok) : positive, this);
        // The negative button is shown unless it was set to false, since absent means true.
        if (args.getBoolean(SHOW_NEGATIVE_KEY, true)) {
            builder.setNegativeButton(android.R.string.cancel, this);
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Calendar calendar = Calendar.getInstance();
        // Seconds are set to 0 and milliseconds to 0 on the next line, so picking 14:30 yields
        // exactly 14:30:00.000 in the device's time zone.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Bundle result = BundleBuilder.from(getArguments()).put(MessageDialog.BUTTON_WHICH_KEY, which).build();
        // This replaces the start date copied in from the arguments with the picked one.
        result.putLong(DATE_KEY, calendar.getTimeInMillis());
        // Without a stored callback, the press reaches no one.
        Callback callback = getArguments().getParcelable(CALLBACK_KEY);
        if (callback != null) {
            callback.invoke(getActivity(), result);
        }
    }

    public static Date getSelectedDate(Bundle args) {
        return getDate(args, DATE_KEY);
    }

    public static Date getDate(Bundle args) {
        return getSelectedDate(args);
    }

    /**
     * Null when args is null or holds no date under key.
     */
    public static Date getDate(Bundle args, String key) {
        // The containsKey check matters because getLong returns 0 for a missing key, which would
        // otherwise give a date at the epoch instead of null.
        return args != null && args.containsKey(key) ? new Date(args.getLong(key)) : null;
    }

    /**
     * Stores the date (a null date removes the key) and returns the same bundle.
     */
    public static Bundle putDate(Date date, Bundle args, String key) {
        // args must not be null; the same bundle is written to and returned.
        if (date != null) {
            args.putLong(key, date.getTime());
        } else {
            args.remove(key);
        }
        return args;
    }

    public static Bundle withDate(Date date, Bundle args) {
        return putDate(date, args, DATE_KEY);
    }

    public static AlertDialog setCancelableOutside(AlertDialog dialog, boolean cancelable) {
        // Returns the dialog it was given, so the call can be chained.
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }
}
