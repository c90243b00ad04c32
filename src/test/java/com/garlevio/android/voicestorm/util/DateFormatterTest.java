/*
 * Checks DateFormatter.format(context, time, now) against a fixed now in en-US, so the expected
 * strings never depend on the real clock. at builds both the time and now in the default time
 * zone, so the zone cancels out.
 */
package com.garlevio.android.voicestorm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.text.format.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** The dates the feed shows: relative within a week, then the day, with the year only when it differs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "en-rUS")
public class DateFormatterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * month takes Calendar's zero-based constants. clear() zeroes the seconds and milliseconds, so
     * every time is exact to the hour.
     */
    private static long at(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.US);
        calendar.clear();
        calendar.set(year, month, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void recentDatesAreRelativeAndOlderOnesShowTheDay() {
        long now = at(2018, Calendar.APRIL, 23, 15);

        // Five minutes, three hours and six days before now all come out relative.
        assertEquals("5 min. ago", DateFormatter.format(context, now - 5 * DateUtils.MINUTE_IN_MILLIS, now).toString());
        assertEquals("3 hr. ago", DateFormatter.format(context, now - 3 * DateUtils.HOUR_IN_MILLIS, now).toString());
        assertEquals("6 days ago", DateFormatter.format(context, now - 6 * DateUtils.DAY_IN_MILLIS, now).toString());

        // March 5 is 49 days before April 23 (31 days to April 5, plus 18), well past a week, so
        // only the month and day show.
        String older = DateFormatter.format(context, at(2018, Calendar.MARCH, 5, 9), now).toString();
        assertEquals("Mar 5", older);
    }

    @Test
    public void theYearShowsOnlyForAnotherYear() {
        // Against January 20, 2018, December 1, 2017 is 50 days back and must show 2017. January 2
        // is 18 days back, also past a week, yet must not show its year.
        long now = at(2018, Calendar.JANUARY, 20, 12);

        String lastYear = DateFormatter.format(context, at(2017, Calendar.DECEMBER, 1, 12), now).toString();
        assertTrue(lastYear, lastYear.contains("2017"));
        String thisYear = DateFormatter.format(context, at(2018, Calendar.JANUARY, 2, 12), now).toString();
        assertFalse(thisYear, thisYear.contains("2018"));
    }
}
