/*
 * Collects stateless static helpers for the screens: null-tolerant equality and emptiness checks,
 * placeholder colours and brightness, pixel sizes, resource lookup by name, text cleanup and
 * HTML-to-text, number and percentage formatting, version comparison, picking dates, connectivity,
 * the sizes behind URIs, and a tap animation. Many public methods are aliases of one
 * implementation, so changing dpToPx, getFileSize or getItemBackground-style cores changes every
 * alias with it. The text helpers chain: normalizeText unifies line breaks and trims, then
 * fromHtml or toPlainText parse the result, which MessageUtils.setBodyText also relies on. The
 * fixed table of placeholder colours is the only shared state.
 */
package com.garlevio.android.voicestorm.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.dsapi.v1.type.DsApiEnums;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

/**
 * Small helpers shared by the screens: equality and emptiness, colours, sizes, text and URIs.
 */
public class ObjectUtils {
    // Tints for placeholders and avatars without a picture; an id always maps to the same colour.
    private static final int[] USER_COLORS = {
            R.color.primary, R.color.primary_gray, R.color.secondary_gray, R.color.darker_gray, R.color.leaderboard_hilite
    };

    public static boolean areEqual(Object left, Object right) {
        // Two nulls are equal; otherwise left's own equals decides, so the order of arguments
        // matters for asymmetric equals.
        return left == null ? right == null : left.equals(right);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static String orEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * Returns the first non-empty text in argument order; no arguments or only empty ones give
     * null.
     */
    public static String firstNonEmpty(String... texts) {
        for (String text : texts) {
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }
        return null;
    }

    public static String[] reverse(String[] items) {
        // Builds a new array and leaves the input as it was.
        String[] result = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = items[items.length - 1 - i];
        }
        return result;
    }

    /**
     * Reads the named public field of each item as text; null items or values give "".
     */
    public static String[] collectField(List<?> items, String fieldName) {
        if (items == null) {
            // A null list gives null, not an empty array, so callers must handle both.
            return null;
        }
        String[] result = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            Object value = null;
            if (item != null) {
                try {
                    // getField sees only public fields, inherited ones included; a missing or
                    // inaccessible field becomes an IllegalArgumentException that keeps the cause.
                    Field field = item.getClass().getField(fieldName);
                    value = field.get(item);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    throw new IllegalArgumentException("No field " + fieldName + " in " + item.getClass(), e);
                }
            }
            result[i] = value == null ? "" : String.valueOf(value);
        }
        return result;
    }

    public static boolean matchesAny(String[] filters, String... values) {
        if (filters == null) {
            return false;
        }
        for (String filter : filters) {
            for (String value : values) {
                // Case-insensitive substring test: filter "ab" matches value "xABy". An empty
                // filter matches every non-null value, and null filters or values are skipped.
                if (filter != null && value != null && value.toLowerCase().contains(filter.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- colours

    @ColorRes
    public static int colorResForId(long id) {
        // Math.abs keeps the index from going negative, so ids 7 and -7 both give 7 % 5 = 2,
        // secondary_gray.
        return USER_COLORS[(int) (Math.abs(id) % USER_COLORS.length)];
    }

    @ColorRes
    public static int getUserColorRes(long id) {
        return colorResForId(id);
    }

    /**
     * Scales the colour's brightness down by the given fraction: 0.25 keeps 75% of it.
     */
    @ColorInt
    public static int adjustBrightness(Integer color, float amount) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the brightness V changes, clamped to 0..1: V 0.8 with amount 0.5 gives 0.4, and a
        // negative amount brightens instead. Hue, saturation and alpha stay as they were.
        hsv[2] = Math.max(0F, Math.min(1F, hsv[2] * (1F - amount)));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static Integer darken(Integer color, float amount) {
        // A null colour passes through as null instead of being unboxed.
        return color == null ? null : adjustBrightness(color, amount);
    }

    private static double luminance(int color) {
        // Weighted sum of the channels scaled to 0..1, ignoring alpha: pure red gives 0.299, pure
        // green 0.587.
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
    }

    public static boolean isDarkColor(int color) {
        // Mid gray 128,128,128 gives about 0.502, so it counts as light.
        return luminance(color) < 0.5;
    }

    public static boolean isLightColor(int color) {
        return !isDarkColor(color);
    }

    public static boolean isDark(Integer color) {
        // A null colour counts as not dark.
        return color != null && isDarkColor(color);
    }

    // ---- sizes

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getDisplayWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px, and 3 dp at 1.5 gives
        // 4.5, rounded to 5.
        return Math.round(dp * getDisplayMetrics(context).density);
    }

    public static int toPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    // ---- resources

    public static int getResourceId(Context context, String name, String type) {
        // Looks the name up in the app's own package and gives 0 when there is no such resource.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * The icon of a priority "X" is the drawable "ic_priority_x"; Normal and unknown priorities
     * have none and give null.
     */
    public static Drawable getPriorityIcon(Context context, DsApiEnums.UserNotificationPriorityEnum priority) {
        if (priority == null || priority == DsApiEnums.UserNotificationPriorityEnum.Normal) {
            return null;
        }
        // The enum constant's name is lower-cased, so a priority named High looks for
        // ic_priority_high; a missing drawable gives id 0 and so null.
        int id = getResourceId(context, "ic_priority_" + priority.name().toLowerCase(), "drawable");
        return id > 0 ? getDrawable(context, id) : null;
    }

    public static Drawable getPriorityDrawable(Context context, DsApiEnums.UserNotificationPriorityEnum priority) {
        return getPriorityIcon(context, priority);
    }

    /**
     * Text of the raw resource with this name, "" when there is none.
     */
    public static String loadResourceString(String name, Context context) {
        int id = getResourceId(context, name, "raw");
        if (id <= 0) {
            return "";
        }
        // Both the stream and the scanner are closed on every path. With "\\A", start of input, as
        // delimiter, next() returns the whole resource as one token; an empty resource has no
        // token and gives "".
        try (InputStream in = context.getResources().openRawResource(id); Scanner scanner = new Scanner(in, "UTF-8")) {
            scanner.useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            // A failure while closing the stream also gives "".
            return "";
        }
    }

    public static IconBuilder resourceIcon(Context context, int resId) {
        return new IconBuilder(context, resId);
    }

    /**
     * Collects an icon resource and an optional tint, then build() loads and tints it; a tint of 0
     * means untinted.
     */
    public static class IconBuilder {
        private final Context context;
        private final int resId;
        private int tintRes;

        IconBuilder(Context context, int resId) {
            this.context = context;
            this.resId = resId;
        }

        public IconBuilder withTint(@ColorRes int tintRes) {
            this.tintRes = tintRes;
            return this;
        }

        public Drawable build() {
            // A resource id of 0 or below gives null without a lookup.
            Drawable drawable = resId > 0 ? ContextCompat.getDrawable(context, resId) : null;
            if (drawable != null && tintRes != 0) {
                // mutate keeps the tint on this copy instead of on every drawable loaded from the
                // same resource.
                drawable = DrawableCompat.wrap(drawable.mutate());
                DrawableCompat.setTint(drawable, ContextCompat.getColor(context, tintRes));
            }
            return drawable;
        }
    }

    // ---- text

    /**
     * Line breaks become "\n" and surrounding blanks are dropped; null becomes "".
     */
    public static String normalizeText(String text) {
        if (text == null) {
            return "";
        }
        // CRLF is replaced first so it becomes one break and not two; lone CRs follow. "a\r\nb\rc
        // " gives "a\nb\nc".
        return text.replace("\r\n", "\n").replace('\r', '\n').trim();
    }

    /**
     * A broadcast's text as the form writes it (HTML, line breaks as <br />), as plain text.
     */
    public static String formatText(String text) {
        return toPlainText(normalizeText(text));
    }

    public static String formatHeadline(String text) {
        return normalizeText(text);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // Null is read as "", so the result is never null.
        return Html.fromHtml(html == null ? "" : html);
    }

    public static String toPlainText(String html) {
        // trim drops the trailing line breaks that block tags such as <p> leave after parsing.
        return fromHtml(html).toString().trim();
    }

    public static boolean isSameText(CharSequence left, CharSequence right) {
        // Blanks at either end are ignored; a null on either side gives false, even when both are
        // null.
        return left != null && right != null && left.toString().trim().equals(right.toString().trim());
    }

    public static String toLogString(String text) {
        if (text == null) {
            return "null";
        }
        // Texts over 40 characters are cut to 40 plus "...": a 45-character text gives 43
        // characters.
        return text.length() > 40 ? text.substring(0, 40) + "..." : text;
    }

    public static String formatNumber(long number) {
        // Uses the default locale's grouping, which LanguageUtils sets: 12345 gives "12,345" in
        // English and "12.345" in German.
        return NumberFormat.getIntegerInstance().format(number);
    }

    public static String formatCount(long count) {
        return formatNumber(count);
    }

    public static void setCount(TextView view, long count) {
        view.setText(formatCount(count));
    }

    /**
     * The count, or "0" while the broadcast has not started yet.
     */
    public static String formatCountOf(long count, long startTime) {
        // A start time equal to the current millisecond already counts as started.
        return startTime > System.currentTimeMillis() ? formatCount(0) : formatCount(count);
    }

    /**
     * Whole percent of part in total; a total of 0 gives 0%.
     */
    public static String formatPercentage(long part, long total) {
        // Divides in double to keep the fraction before rounding: 1 of 3 gives 33%, 2 of 3 gives
        // 67%; a part above the total gives over 100%, and a total of 0 or below gives 0%.
        long percent = total > 0 ? Math.round(part * 100.0 / total) : 0;
        return percent + "%";
    }

    public static String formatRatio(long part, long total) {
        return formatPercentage(part, total);
    }

    public static boolean isEmail(String text) {
        // The text is trimmed before matching, so blanks around an address still pass.
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
    }

    /**
     * A community code is one word of letters and digits, at least 3 long.
     */
    public static boolean isSphereCode(String text) {
        // Underscores and hyphens pass as well, there is no upper length, and surrounding blanks
        // are trimmed first.
        return text != null && text.trim().matches("[A-Za-z0-9_-]{3,}");
    }

    /**
     * Keeps the first character of the name and the whole domain: "jane@x.com" gives "j***@x.com".
     */
    public static String maskEmail(String email) {
        if (email == null) {
            return null;
        }
        int at = email.indexOf('@');
        // No '@' or an '@' at the start gives "***" alone. Only the first '@' counts, and the kept
        // domain includes it.
        if (at <= 0) {
            return "***";
        }
        return email.charAt(0) + "***" + email.substring(at);
    }

    public static boolean isWebScheme(String scheme) {
        // Case-insensitive; null gives false.
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * True when version is above current, comparing dotted numbers part by part: "7.2" is newer
     * than "7.1.4". A part that is not a number throws NumberFormatException.
     */
    public static boolean isVersionNewer(String version, String current) {
        // An empty version is never newer, and current must not be null.
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        String[] left = version.trim().split("\\.");
        String[] right = current.trim().split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            // Missing parts count as 0, so "7.1" and "7.1.0" are equal and give false; parts
            // compare as numbers, so "7.10" is newer than "7.9".
            int l = i < left.length ? Integer.parseInt(left[i]) : 0;
            int r = i < right.length ? Integer.parseInt(right[i]) : 0;
            if (l != r) {
                return l > r;
            }
        }
        return false;
    }

    public static <T> void removeSpans(Editable text, Class<T> type) {
        // Removes spans of this type or its subtypes that lie anywhere in the text.
        for (T span : text.getSpans(0, text.length(), type)) {
            text.removeSpan(span);
        }
    }

    // ---- dates

    private static Date toDate(Object value) {
        // Dates pass as they are and numbers are read as epoch milliseconds; anything else gives
        // null and toDates drops it.
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        return null;
    }

    private static List<Date> toDates(Collection<?> values) {
        List<Date> dates = new ArrayList<>();
        if (values != null) {
            for (Object value : values) {
                Date date = toDate(value);
                if (date != null) {
                    dates.add(date);
                }
            }
        }
        return dates;
    }

    public static Date getFirstDate(Collection<?> dates) {
        Date first = null;
        for (Date date : toDates(dates)) {
            // The earliest date wins, and a tie keeps the first one met; null, empty or unreadable
            // input gives null.
            if (first == null || date.before(first)) {
                first = date;
            }
        }
        return first;
    }

    /**
     * The earliest date still ahead; when all have passed, the latest one.
     */
    public static Date getNextDate(Collection<?> dates) {
        Date now = new Date();
        Date next = null;
        Date last = null;
        for (Date date : toDates(dates)) {
            // A date exactly at now counts as still ahead. With yesterday and tomorrow this gives
            // tomorrow; with only past dates, the latest past one.
            if (!date.before(now) && (next == null || date.before(next))) {
                next = date;
            }
            if (last == null || date.after(last)) {
                last = date;
            }
        }
        return next != null ? next : last;
    }

    // ---- system

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network gives false; a network that is still connecting
        // also gives false.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so callers can still see it; the sleep may end early.
            Thread.currentThread().interrupt();
        }
    }

    public static boolean isContentUri(Uri uri) {
        return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme());
    }

    public static boolean isFileUri(Uri uri) {
        return uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme());
    }

    /**
     * Size in bytes of a file or content URI, 0 when it can't be told.
     */
    public static long getFileSize(Context context, Uri uri) {
        if (isFileUri(uri)) {
            // A file URI is measured on disk, and a missing file gives 0.
            return new File(uri.getPath()).length();
        }
        long size = 0;
        // Asks the provider for its SIZE column; a missing row or a null value leaves 0, and the
        // cursor is closed on every path.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                size = cursor.getLong(0);
            }
        }
        return size;
    }

    public static long getContentSize(Context context, Uri uri) {
        return getFileSize(context, uri);
    }

    public static long getContentLength(Context context, Uri uri) {
        return getFileSize(context, uri);
    }

    // ---- views

    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        removeGlobalLayoutListener(view, listener);
    }

    /**
     * Grows the view a little and back, as feedback for a tap.
     */
    public static void pulse(final View view) {
        // Scales to 120% over 100 ms, then back to 100% over another 100 ms; the shrink is chained
        // through withEndAction, which does not run if the first animation is cancelled.
        view.animate().scaleX(1.2F).scaleY(1.2F).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1F).scaleY(1F).setDuration(100);
            }
        });
    }
}
