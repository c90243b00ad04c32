/*
 * Builds Intents for sharing text, email and images. createShareIntent and createImageShareIntent
 * prepare a base send intent and hand it to createChooserIntent. That method queries the
 * activities able to handle the base intent and drops those matching the fixed shareTargets words
 * or the handlers of an excluded intent. It then wraps one explicit intent per remaining activity,
 * together with any caller-supplied intents, into a system chooser. createEmailIntent separately
 * builds a mailto intent with subject, body, recipients and an optional attachment.
 */
package com.garlevio.android.voicestorm.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;

import com.dolby.share.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShareIntents {

    // these are not shown to the user
    static final String shareTargets[] = {"facebook", "linkedin", "twitter", "voicestorm",};

    public static Intent createEmailIntent(CharSequence subject, CharSequence message, CharSequence[] recipients, @Nullable Uri attachmentUri) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The ACTION_SEND given to the constructor is replaced; ACTION_SENDTO with a bare mailto:
        // URI limits handlers to email apps.
        emailIntent.setAction(Intent.ACTION_SENDTO);

        emailIntent.setData(Uri.parse("mailto:"));

        Bundle bundle = new Bundle();
        bundle.putString(Intent.EXTRA_SUBJECT, subject.toString());
        bundle.putCharSequence(Intent.EXTRA_TEXT, message);
        // Recipients are added only when the first one is present and non-empty; later null
        // entries are copied as null.
        if (recipients != null && recipients.length != 0 && recipients[0] != null && !((String) recipients[0]).isEmpty()) {
            String[] emails = new String[recipients.length];
            for (int i = 0; i < recipients.length; i++) {
                emails[i] = recipients[i] == null ? null : recipients[i].toString();
            }
            bundle.putStringArray(Intent.EXTRA_EMAIL, emails);
        }
        // make it look pretty, when possible
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && message instanceof Spanned) {
            // On API 16 and up, a styled message is also sent as HTML; for example, bold spans
            // become b tags.
            bundle.putString(Intent.EXTRA_HTML_TEXT, Html.toHtml((Spanned) message));
        }
        if (attachmentUri != null) {
            bundle.putParcelable(Intent.EXTRA_STREAM, attachmentUri);
        }
        emailIntent.putExtras(bundle);
        return emailIntent;
    }

    /**
     * Builds the base intent from the two flags. Both flags give a plain-text ACTION_SEND, email
     * only gives a mailto ACTION_SENDTO, and text only gives ACTION_SEND with every mailto handler
     * excluded. With neither flag, an empty Intent is returned and no chooser is built.
     */
    public static Intent createShareIntent(Activity activity, CharSequence subject, CharSequence message, boolean includeEmail, boolean includeText, Intent... extraIntents) {
        Intent targetedShareIntent = new Intent();
        targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, message);

        if (includeEmail && includeText) {
            // combine email + text
            targetedShareIntent.setAction(Intent.ACTION_SEND);
            targetedShareIntent.setType("text/plain");
            return createChooserIntent(activity, targetedShareIntent, null,
                    shareTargets, extraIntents);
        } else if (includeEmail && !includeText) {
            // email only
            targetedShareIntent.setAction(Intent.ACTION_SENDTO);
            targetedShareIntent.setData(Uri.parse("mailto:"));
            return createChooserIntent(activity, targetedShareIntent, null,
                    shareTargets, extraIntents);
        } else if (!includeEmail && includeText) {
            // text only - exclude email apps
            targetedShareIntent.setAction(Intent.ACTION_SEND);
            targetedShareIntent.setType("text/plain");
            // Handlers of this mailto intent are excluded by package, so an app that can send
            // email is dropped even if it also handles plain text.
            Intent excludeEmail = new Intent(Intent.ACTION_SENDTO);
            excludeEmail.setData(Uri.parse("mailto:"));
            return createChooserIntent(activity, targetedShareIntent, excludeEmail,
                    shareTargets, extraIntents);
        } else {
            return new Intent();
        }
    }

    /**
     * Caller intents go first, with nulls dropped, followed by one explicit intent per remaining
     * activity.
     */
    private static Intent createChooserIntent(@NonNull Activity activity, @NonNull Intent toSend,
                                              Intent toExclude, String[] excludeFilters, Intent... extras) {
        Set<String> excludedTargets = new HashSet<>();
        if (toExclude != null) {
            List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(toExclude, 0);
            for (int i = 0; i < resInfo.size(); i++) {
                excludedTargets.add(resInfo.get(i).activityInfo.packageName);
            }
        }

        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(toSend, 0);
        List<Intent> targetedShareIntents = new ArrayList<>();
        for (Intent extra : extras) {
            if (extra != null) {
                targetedShareIntents.add(extra);
            }
        }
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // Labels are lowercased with the default locale before they are matched against the
            // filter words.
            String label = ri.loadLabel(activity.getPackageManager()).toString().toLowerCase();

            // An activity is skipped when ObjectUtils.matchesAny returns true for the filters with
            // its package name and label, or when its package also handles the excluded intent.
            if (ObjectUtils.matchesAny(excludeFilters, packageName, label) || excludedTargets.contains(packageName))
                continue;
            // Each remaining activity gets an explicit intent that copies the action, data, type
            // and extras of toSend.
            Intent intent = new Intent(toSend.getAction());
            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
            intent.setPackage(packageName);
            intent.setDataAndType(toSend.getData(), toSend.getType());
            intent.putExtras(toSend.getExtras());
            targetedShareIntents.add(intent);
        }

        Intent chooserIntent;
        if (targetedShareIntents.size() > 0) {
            // createChooser takes one main target, so the last collected intent is removed and
            // used for that, and the rest become EXTRA_INITIAL_INTENTS; for example, with four
            // intents, three become initial intents.
            Intent last = targetedShareIntents.remove(targetedShareIntents.size() - 1);
            Intent[] initialShareIntents = targetedShareIntents.toArray(new Intent[targetedShareIntents.size()]);
            chooserIntent = Intent.createChooser(last, activity.getString(R.string.dialog_title_share));
            chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    initialShareIntents);
        } else {
            // With no intents left, the chooser wraps an empty Intent.
            chooserIntent = Intent.createChooser(new Intent(), activity.getString(R.string.dialog_title_share));
        }

        return chooserIntent;
    }

    public static Intent createImageShareIntent(Activity activity, Uri imageUri) {
        Intent imageOnlyIntent = new Intent();
        imageOnlyIntent.setAction(Intent.ACTION_SEND);
        imageOnlyIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        imageOnlyIntent.setType("image/*");

        Intent imageChooserIntent = createChooserIntent(activity, imageOnlyIntent, null,
                shareTargets);
        imageChooserIntent.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.share_sheet_image_only));

        return imageChooserIntent;
    }
}
