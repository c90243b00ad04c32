package com.garlevio.android.voicestorm.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiLanguage;
import com.garlevio.dsapi.v1.type.DsApiUser;

import java.util.List;
import java.util.Locale;

/**
 * The app's display language: the signed-in user's primary language, kept in the preferences so
 * that it survives a restart, and applied to the resources' locale. No language means the
 * device's own.
 */
public class LanguageUtils {
    private static final String PREF_LANGUAGE = "com.garlevio.android.voicestorm.Language";

    private static Locale locale;

    /**
     * "de", "pt-BR" and "pt_BR" give their locales; an empty code gives null.
     */
    private static Locale toLocale(String languageCode) {
        return TextUtils.isEmpty(languageCode) ? null : Locale.forLanguageTag(languageCode.replace('_', '-'));
    }

    public static Locale getLocale() {
        return locale;
    }

    public static List<DsApiLanguage> getSupportedLanguages() {
        return DsApiConfig.getInstance().getLanguages();
    }

    /**
     * Stores the language and applies it; null goes back to the device's language.
     */
    public static void setLanguage(Context context, String languageCode) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (TextUtils.isEmpty(languageCode)) {
            preferences.edit().remove(PREF_LANGUAGE).apply();
        } else {
            preferences.edit().putString(PREF_LANGUAGE, languageCode).apply();
        }
        setLocale(context, languageCode);
    }

    /**
     * Applies the stored language.
     */
    public static void applyLanguage(Context context) {
        setLocale(context, PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_LANGUAGE, null));
    }

    public static void applyLanguage(Context context, DsApiUser user) {
        setLanguage(context, user != null ? user.primaryLanguage : null);
    }

    public static void applyUserLanguage(Context context, DsApiUser user) {
        applyLanguage(context, user);
    }

    public static void setLocale(Context context, String languageCode) {
        locale = toLocale(languageCode);
        updateResources(context.getApplicationContext() != null ? context.getApplicationContext() : context, locale);
        if (context.getApplicationContext() != null && context.getApplicationContext() != context) {
            updateResources(context, locale);
        }
    }

    public static void applyLocale(Context context, String languageCode) {
        setLocale(context, languageCode);
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Context context, Locale newLocale) {
        Locale target = newLocale != null ? newLocale : Resources.getSystem().getConfiguration().locale;
        Locale.setDefault(target);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(target);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Applies the stored language to the activity.
     */
    public static void apply(Activity activity) {
        applyLanguage(activity);
    }

    /**
     * Makes the stored language follow the signed-in user's.
     */
    public static void sync(Activity activity) {
        DsApiUser user = DsApiSession.getInstance().getUser();
        if (user != null) {
            setLanguage(activity, user.primaryLanguage);
        }
    }

    public static void refreshLanguage() {
        refreshLanguage(VoiceStormApp.getInstance());
    }

    public static void refreshLanguage(Context context) {
        applyLanguage(context);
    }

    /**
     * Puts the app's language back after a configuration change replaced the resources' locale.
     */
    public static void reset() {
        updateResources(VoiceStormApp.getInstance(), locale);
    }
}
