package com.garlevio.dsapi.v1.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;

/**
 * The stored account, kept in the app's preferences so that a restart can log in again: the
 * tokens, the community it belongs to, and a few display settings.
 */
public class PreferenceStore {

    private static final String LT = PreferenceStore.class.getSimpleName();

    private static final String PREFS = "dsapi_account";
    private static final String TOKEN = "token";
    private static final String EXPIRATION = "expiration";
    private static final String REFRESH_TOKEN = "refreshToken";
    private static final String DEVICE_ID = "deviceId";
    private static final String USERNAME = "username";
    private static final String COMMUNITY_ID = "communityId";
    private static final String COMMUNITY_NAME = "communityName";
    private static final String COMMUNITY_URL = "communityUrl";
    private static final String LOGO_URL = "logoUrl";
    private static final String ACCENT_COLOR = "accentColor";
    private static final String VALIDATED = "validated";
    private static final String FINGERPRINT_LOGIN = "fingerprintLogin";
    private static final String ONBOARDING_DONE = "onboardingDone";

    public static class StoredCredentials {
        public String token;
        public Date expiration;

        public boolean isEmpty() {
            return TextUtils.isEmpty(token);
        }
    }

    public static class StoredToken {
        public String username;
        public String token;

        public boolean isEmpty() {
            return TextUtils.isEmpty(username) || TextUtils.isEmpty(token);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * Points the API config at the stored account's community unless one is configured already,
     * and then gives the session the account's fingerprint log-in setting.
     */
    public static void ensureStoreReady(Context context) {
        DsApiConfig config = DsApiConfig.getInstance();
        SharedPreferences prefs = prefs(context);
        if (TextUtils.isEmpty(config.getBaseUrl()) && prefs.contains(COMMUNITY_URL)) {
            config.restore(getLastSphereId(context), prefs.getString(COMMUNITY_NAME, null),
                    prefs.getString(COMMUNITY_URL, null));
            DsApiSession.getInstance().setFingerprintLoginEnabled(prefs.getBoolean(FINGERPRINT_LOGIN, false));
        }
    }

    /**
     * Stores the account after a log-in. Null tokens (the community does not keep log-ins) clear
     * the stored ones. Runs on a worker thread: the community's logo is fetched for the splash
     * screen.
     */
    public static void saveSession(Context context, String token, Date expiration, String refreshToken,
            String deviceId, DsApiUser user, String communityId, String communityName, String communityUrl,
            String logoUrl, Integer accentColor) {
        SharedPreferences.Editor editor = prefs(context).edit()
                .putString(TOKEN, token)
                .putLong(EXPIRATION, expiration != null ? expiration.getTime() : 0)
                .putString(REFRESH_TOKEN, refreshToken)
                .putString(DEVICE_ID, deviceId)
                .putString(USERNAME, user != null ? user.email : null)
                .putString(COMMUNITY_ID, communityId)
                .putString(COMMUNITY_NAME, communityName)
                .putString(COMMUNITY_URL, communityUrl)
                .putString(LOGO_URL, logoUrl)
                .putLong(VALIDATED, System.currentTimeMillis());
        if (accentColor != null) {
            editor.putInt(ACCENT_COLOR, accentColor);
        } else {
            editor.remove(ACCENT_COLOR);
        }
        editor.apply();
        if (!TextUtils.isEmpty(logoUrl) && !TextUtils.isEmpty(communityId)) {
            try (InputStream in = new URL(logoUrl).openStream();
                 OutputStream out = new FileOutputStream(logoFile(context, Long.parseLong(communityId)))) {
                out.write(ApiResponses.readBytes(in));
            } catch (Exception e) {
                Log.w(LT, "logo not stored", e);
            }
        }
    }

    private static File logoFile(Context context, long sphereId) {
        return new File(context.getFilesDir(), "sphere_logo_" + sphereId);
    }

    public static StoredCredentials getStoredCredentials(Context context) {
        SharedPreferences prefs = prefs(context);
        StoredCredentials credentials = new StoredCredentials();
        credentials.token = prefs.getString(TOKEN, null);
        credentials.expiration = getStoredSessionExpiration(context);
        return credentials;
    }

    /**
     * The user's email and refresh token, which log in again without a password.
     */
    public static StoredToken getStoredToken(Context context) {
        SharedPreferences prefs = prefs(context);
        StoredToken token = new StoredToken();
        token.username = prefs.getString(USERNAME, null);
        token.token = prefs.getString(REFRESH_TOKEN, null);
        return token;
    }

    public static Date getStoredSessionExpiration(Context context) {
        long time = prefs(context).getLong(EXPIRATION, 0);
        return time != 0 ? new Date(time) : null;
    }

    /**
     * 0 while the stored account was validated within the last validationFrequencyHours; 1 when it
     * is due for a new log-in; -1 when no account is stored.
     */
    public static int validateStoredAccount(Context context, long lastValidation, long validationFrequencyHours) {
        if (getAccountCount(context) == 0) {
            return -1;
        }
        long validated = Math.max(lastValidation, prefs(context).getLong(VALIDATED, 0));
        return System.currentTimeMillis() - validated < validationFrequencyHours * 3600000L ? 0 : 1;
    }

    public static int getAccountCount(Context context) {
        return TextUtils.isEmpty(prefs(context).getString(COMMUNITY_ID, null)) ? 0 : 1;
    }

    public static long getLastSphereId(Context context) {
        String communityId = prefs(context).getString(COMMUNITY_ID, null);
        return TextUtils.isEmpty(communityId) ? 0 : Long.parseLong(communityId);
    }

    public static String getSphereName(Context context) {
        return prefs(context).getString(COMMUNITY_NAME, null);
    }

    /**
     * The logo stored with the sphere's last log-in, or null.
     */
    public static Bitmap getSphereLogo(Context context, long sphereId) {
        return BitmapFactory.decodeFile(logoFile(context, sphereId).getPath());
    }

    public static Integer getStoredAccentColor(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.contains(ACCENT_COLOR) ? prefs.getInt(ACCENT_COLOR, 0) : null;
    }

    public static void saveAccentColor(Context context, Integer accentColor) {
        if (accentColor != null) {
            prefs(context).edit().putInt(ACCENT_COLOR, accentColor).apply();
        } else {
            prefs(context).edit().remove(ACCENT_COLOR).apply();
        }
    }

    public static String getStoredString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void storeString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * True the first time a key is asked for, false after.
     */
    public static boolean isFirstTime(Context context, String key) {
        SharedPreferences prefs = prefs(context);
        boolean first = !prefs.getBoolean("seen_" + key, false);
        prefs.edit().putBoolean("seen_" + key, true).apply();
        return first;
    }

    public static boolean shouldShowOnboarding(Context context) {
        return !prefs(context).getBoolean(ONBOARDING_DONE, false);
    }

    /**
     * Recorded once the on-boarding pages are through, so that they show only before the first
     * log-in.
     */
    public static void setOnboardingDone(Context context) {
        prefs(context).edit().putBoolean(ONBOARDING_DONE, true).apply();
    }

    public static void setFingerprintLoginEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(FINGERPRINT_LOGIN, enabled).apply();
    }

    /**
     * Forgets fingerprint log-in and the stored tokens of the given user's account, so that only
     * the password logs in again.
     */
    public static void clearFingerprintLogin(Context context, long userId, long sphereId) {
        prefs(context).edit().remove(FINGERPRINT_LOGIN).remove(TOKEN).remove(EXPIRATION).remove(REFRESH_TOKEN).apply();
    }
}
