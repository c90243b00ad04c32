package com.garlevio.android.voicestorm.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * How the app shows dates, in the device's locale and time zone.
 * <ul>
 * <li>format, formatPublishDate: feed items. Within the last week (or ahead of now) the time is
 * relative ("5 min. ago", "Yesterday", "3 days ago"); older dates show day and month ("Mar 5"),
 * and the year too when it is not the current one ("Mar 5, 2017").</li>
 * <li>formatDate: day, month and year; formatDateTime, formatTimestamp: the same with the time.</li>
 * </ul>
 */
public class DateFormatter {
    private static final long RELATIVE_LIMIT = 7 * DateUtils.DAY_IN_MILLIS;

    public static CharSequence format(Context context, long time) {
        return format(context, time, System.currentTimeMillis());
    }

    static CharSequence format(Context context, long time, long now) {
        if (now - time < RELATIVE_LIMIT) {
            return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
        }
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
        flags |= isSameYear(time, now) ? DateUtils.FORMAT_NO_YEAR : DateUtils.FORMAT_SHOW_YEAR;
        return DateUtils.formatDateTime(context, time, flags);
    }

    public static CharSequence formatPublishDate(Context context, long time) {
        return format(context, time);
    }

    public static String formatDate(Context context, long time) {
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    public static String formatDateTime(Context context, long time) {
        return DateUtils.formatDateTime(context, time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_TIME);
    }

    public static String formatTimestamp(Context context, long time) {
        return formatDateTime(context, time);
    }

    /**
     * For logs: "2018-04-23 15:04:05".
     */
    public static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /**
     * For logs: "850 ms", "12.345 s", "2 min 05 s".
     */
    public static String formatDuration(long millis) {
        if (millis < 1000) {
            return millis + " ms";
        }
        if (millis < 60000) {
            return String.format(Locale.US, "%d.%03d s", millis / 1000, millis % 1000);
        }
        return String.format(Locale.US, "%d min %02d s", millis / 60000, (millis / 1000) % 60);
    }

    private static boolean isSameYear(long time, long now) {
        Calendar left = Calendar.getInstance();
        left.setTimeInMillis(time);
        Calendar right = Calendar.getInstance();
        right.setTimeInMillis(now);
        return left.get(Calendar.YEAR) == right.get(Calendar.YEAR);
    }

    /**
     * Messages: the time for today's, the date for older ones; no date gives "".
     */
    public static class Formatter {
        public static String format(Date date) {
            if (date == null) {
                return "";
            }
            return DateUtils.isToday(date.getTime())
                    ? DateFormat.getTimeInstance(DateFormat.SHORT).format(date)
                    : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
        }
    }

    /**
     * Broadcast receipts: when a broadcast was acknowledged and when a survey ends.
     */
    public static class DateFormatter2 {
        public static String formatSentDate(Date date) {
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
        }

        public static String formatEndDate(Date date) {
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
        }
    }

    /**
     * Scheduled shares and broadcasts: weekday, date and time ("Tue, Mar 5, 3:04 PM").
     */
    public static class DateFormatter3 {
        public static String format(Context context, Date date) {
            return DateUtils.formatDateTime(context, date.getTime(),
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_TIME);
        }
    }

    /**
     * A scheduled share's date with year and time.
     */
    public static class DateTimeFormatter {
        public static String format(Context context, Date date) {
            return formatDateTime(context, date.getTime());
        }
    }

    /**
     * Leaderboard periods: the date alone, "" when there is none.
     */
    public static class Display {
        public static CharSequence format(Date date) {
            return date == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
        }
    }
}
