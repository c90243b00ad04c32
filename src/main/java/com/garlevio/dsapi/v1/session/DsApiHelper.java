/*
 * Manages the app's API login session. It fills the shared API config with app and device details,
 * restores or rebuilds a login from stored preferences, and loads community and reference data
 * once a token is accepted. A lazily created singleton wraps the shared DsApiConfig and
 * DsApiSession, and reset drops it and builds a new one. attemptAutoLogin drives start-up: it
 * validates the stored account, calls resolveLoginState to walk from the current token through
 * stored credentials to token logins, then reloads community data, leaderboards and notifications.
 * fetchUserSession is where a new token is checked with a user request and, on success, saved to
 * the session and preferences.
 */
package com.garlevio.dsapi.v1.session;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.garlevio.android.voicestorm.DataStore;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.android.voicestorm.util.LanguageUtils;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.android.voicestorm.util.WebViewUtils;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.session.device.DeviceCapabilities;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiDivisions;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiLanguages;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardList;
import com.garlevio.dsapi.v1.type.DsApiLogin;
import com.garlevio.dsapi.v1.type.DsApiLoginVerifier;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiProviders;
import com.garlevio.dsapi.v1.type.DsApiUser;

import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Date;

public class DsApiHelper {

    private static final String LT = DsApiHelper.class.getSimpleName();

    /**
     * Login result codes: zero and positive values mean a usable session, negative values mean
     * failure. resolveLoginState relies on that sign to decide whether an earlier error should be
     * kept over LOGIN_ERROR_NO_CREDENTIALS.
     */
    public static final int LOGIN_SUCCESSFUL_ALREADY = 0;
    public static final int LOGIN_SUCCESSFUL_ACCESS_TOKEN = 1;
    public static final int LOGIN_SUCCESSFUL_REFRESH_TOKEN = 2;
    public static final int LOGIN_SPHERE_NOT_FOUND = -1;
    public static final int LOGIN_ERROR_TOKEN = -2;
    public static final int LOGIN_ERROR_NO_CREDENTIALS = -3;
    public static final int LOGIN_ERROR_MUC = -4;

    /**
     * Network failures, chosen by toLoginErrorCode when a call failed with UnknownHostException,
     * split by whether the device reports a network at all.
     */
    public static final int LOGIN_ERROR_NO_NETWORK_CONNECTION = -10;
    public static final int LOGIN_ERROR_NETWORK_UNREACHABLE = -20;

    /**
     * Maps each result code to its constant name for log output; read only by getLoginResultName.
     */
    private static final SparseArray<String> errorNames = new SparseArray<>(7);

    static {
        errorNames.put(LOGIN_SUCCESSFUL_ALREADY, "LOGIN_SUCCESSFUL_ALREADY");
        errorNames.put(LOGIN_SUCCESSFUL_ACCESS_TOKEN, "LOGIN_SUCCESSFUL_ACCESS_TOKEN");
        errorNames.put(LOGIN_SUCCESSFUL_REFRESH_TOKEN, "LOGIN_SUCCESSFUL_REFRESH_TOKEN");
        errorNames.put(LOGIN_SPHERE_NOT_FOUND, "LOGIN_SPHERE_NOT_FOUND ");
        errorNames.put(LOGIN_ERROR_TOKEN, "LOGIN_ERROR_TOKEN");
        errorNames.put(LOGIN_ERROR_NO_CREDENTIALS, "LOGIN_ERROR_NO_CREDENTIALS");
        errorNames.put(LOGIN_ERROR_MUC, "LOGIN_ERROR_MUC");
        errorNames.put(LOGIN_ERROR_NO_NETWORK_CONNECTION, "LOGIN_ERROR_NO_NETWORK_CONNECTION");
        errorNames.put(LOGIN_ERROR_NETWORK_UNREACHABLE, "LOGIN_ERROR_NETWORK_UNREACHABLE");
    }

    /**
     * Outcome of attemptAutoLogin. loginResult holds one of the LOGIN_ codes, accountResult is -1
     * only when stored-account validation returned -1 and otherwise stays 0, and error is filled
     * only when a later call reports that usage compliance is required.
     */
    public static class InitAccountResult {
        public int loginResult;
        public int accountResult;
        public DsApiError error;

        @Override
        public String toString() {
            return "InitAccountResult{" +
                    "loginResult=" + loginResult +
                    ", accountResult=" + accountResult +
                    ", error=" + error +
                    '}';
        }
    }

    /**
     * Built on first use by getInstance and replaced by reset; the static helpers reach the
     * session and config through it.
     */
    private static DsApiHelper instance = null;

    private DsApiConfig apiConfig = null;
    private DsApiSession sessionStore = null;

    /**
     * Synchronized so concurrent first callers share one instance; the context is only read when
     * the instance is built.
     */
    public static synchronized DsApiHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DsApiHelper(context);
        }
        return instance;
    }

    private DsApiHelper(Context context) {
        // Fallback values used when package info cannot be read, so the config below still
        // receives a version and user agent.
        String userAppName = "exception";
        String devUserAgent = "Android";
        String devUserVersion = "0.0";
        try {
            PackageInfo pkgInfo = PreferenceStore.getPackageInfo(context);
            // Builds a package string such as name; vc:42; vn:1.2, and a user agent holding the OS
            // release, SDK level, app version name and version code.
            userAppName = pkgInfo.packageName +
                    "; vc:" + pkgInfo.versionCode +
                    "; vn:" + pkgInfo.versionName;
            devUserVersion = pkgInfo.versionName;
            devUserAgent = "Android" +
                    "; OS " + Build.VERSION.RELEASE + "; SDK " + Build.VERSION.SDK_INT +
                    "; app " + pkgInfo.versionName + "; app code " + pkgInfo.versionCode;
        } catch (Exception e) {
            Log.e(LT, "Exception in constructor", e);
        }

        // The config and session come from process-wide getInstance calls; writing the app and
        // device details here is what puts them back after reset clears the config.
        apiConfig = DsApiConfig.getInstance();
        apiConfig.setAppVersion(devUserVersion, devUserAgent);
        apiConfig.setAppPackage(userAppName);
        apiConfig.setDeviceType(DeviceCapabilities.getDeviceType());
        apiConfig.setDeviceModel(DeviceCapabilities.getDeviceModel());
        apiConfig.setDeviceOs(DeviceCapabilities.getDeviceOs());
        apiConfig.setDisplayWidth(DeviceCapabilities.getDisplayWidth());
        apiConfig.setDisplayHeight(DeviceCapabilities.getDisplayHeight());

        sessionStore = DsApiSession.getInstance();
    }

    public DsApiConfig getApiConfig() {
        return apiConfig;
    }

    public DsApiSession getSession() {
        return sessionStore;
    }

    /**
     * True only when a user is loaded and the session expiration exists and lies in the future; a
     * missing expiration counts as expired.
     */
    public boolean isLoggedIn() {
        return getSession().getUser() != null && !isSessionExpired();
    }

    private boolean isSessionExpired() {
        Date expires = getSession().getTokenExpiration();
        Date now = new Date(System.currentTimeMillis());
        return expires == null || expires.before(now);
    }

    /**
     * Token login in two requests: fetch a login verifier, then post the email and token with the
     * encoded verifier. A successful login is then checked and saved through fetchUserSession; a
     * verifier failure is returned as a response carrying only its error and exception.
     */
    private static DsApiResponse<DsApiLogin> loginWithToken(
            Context context, String email, String tokenKey) {
        DsApiResponse<DsApiLogin> loginResponse;
        // get login verifier
        DsApiResponse<DsApiLoginVerifier> verifyResponse = ApiCalls.getLoginVerifier();
        if (!verifyResponse.success) {
            loginResponse = new DsApiResponse<>(verifyResponse.error, verifyResponse.exception);
        } else {
            String verifyKey = verifyResponse.result.token;
            // perform login
            loginResponse = ApiCalls.postLoginToken(email, tokenKey,
                    TokenEncoder.encode(verifyKey), DsApiEnums.UserActivitySourceEnum.Android);
            ApiResponses.logResponse(LT, "postLoginToken", loginResponse);
            if (ApiResponses.isSuccessful(loginResponse)) {
                DsApiLogin login = loginResponse.result;
                // validate token and fetch session and user data
                DsApiResponse<DsApiUser> sessionResponse = fetchUserSession(context,
                        login.token, login.expiration, login.refreshToken, login.deviceId);
                // The user from the session check is attached to the login result; on failure the
                // check's error and exception replace the login's, so the caller sees why
                // validation failed.
                if (ApiResponses.isSuccessful(sessionResponse)) {
                    loginResponse.result.user = sessionResponse.result;
                } else {
                    loginResponse.error = sessionResponse.error;
                    loginResponse.exception = sessionResponse.exception;
                }
            }
        }
        return loginResponse;
    }

    /*
        Using the provided token, initialize the session information.
     */
    @WorkerThread
    public static DsApiResponse<DsApiUser> fetchUserSession(
            Context context, String token, Date tokenExpiration,
            String refreshToken, String uniqueId) {
        DsApiHelper apiHelper = DsApiHelper.getInstance(context);
        DsApiSession session = apiHelper.getSession();
        // save existing token info
        final String apiTokenBackup = session.getAccessToken();
        final Date tokenExpireBackup = session.getTokenExpiration();
        // update session with refreshed or new token info
        // so that new token may be used to make REST API call to verify
        session.setAccessToken(token);
        session.setTokenExpiration(tokenExpiration);
        // perform API call to fetch user info
        DsApiResponse<DsApiUser> response = ApiCalls.getUser(3);
        ApiResponses.logResponse(LT, "getUser", response);
        if (ApiResponses.isSuccessful(response)) {
            // valid request, update session and preferences with the same new token info
            session.clear();
            session.setAccessToken(token);
            session.setTokenExpiration(tokenExpiration);
            session.setRefreshToken(refreshToken);
            session.setDeviceId(uniqueId);
            session.setUser(response.result);
            DsApiConfig apiConfig = DsApiConfig.getInstance();
            // Persistent authentication and no accent color are the defaults when no private
            // mobile info has been set, either now or earlier.
            boolean usePersistentAuthentication = true;
            Integer accentColor = null;
            loadCommunityInfo(apiConfig); // update PrivateMobileCommunityInfo
            DsApiPrivateMobileCommunityInfo mobileInfo = apiConfig.getPrivateMobileCommunityInfo();
            if (mobileInfo != null) {
                usePersistentAuthentication = mobileInfo.isUsePersistentAuthenticationEnabled;
                if (!TextUtils.isEmpty(mobileInfo.mobileAccentColor)) {
                    // An accent color text that Color.parseColor cannot read throws
                    // IllegalArgumentException out of this method.
                    accentColor = Color.parseColor(mobileInfo.mobileAccentColor);
                }
            }
            // The session was already filled above, so nulling these locals only keeps the tokens
            // out of the saved preferences; the running process stays logged in.
            if (!usePersistentAuthentication) {
                // tokens are kept in the session only and are not stored in the preferences
                token = null;
                refreshToken = null;
                uniqueId = null;
                tokenExpiration = null;
            }
            // save tokens in app preferences
            String squareLogoUrl = getSquareLogoUrl(apiConfig);
            PreferenceStore.saveSession(context, token, tokenExpiration, refreshToken, uniqueId,
                    response.result, apiConfig.getCommunityId(), apiConfig.getCommunityName(),
                    apiConfig.getCommunityUrl(), squareLogoUrl, accentColor);
            // store the square logo url under the community name
            PreferenceStore.storeString(context, apiConfig.getCommunityName(), squareLogoUrl);
            // continue loading reference data for new session
            loadProviderLists(apiConfig);
        } else {
            // invalid request, restore previous tokens
            session.setAccessToken(apiTokenBackup);
            session.setTokenExpiration(tokenExpireBackup);
        }
        return response;
    }

    @WorkerThread
    private static void loadCommunityInfo(DsApiConfig apiConfig) {
        // Both requests run before either result is applied; a failed one leaves the config's
        // previous value in place, so info from an earlier load can remain.
        DsApiResponse<DsApiCommunityInfo> response1 = ApiCalls.getCommunityInfo();
        ApiResponses.logResponse(LT, "getCommunityInfo", response1);
        DsApiResponse<DsApiPrivateMobileCommunityInfo> response2 = ApiCalls.getPrivateMobileCommunityInfo();
        ApiResponses.logResponse(LT, "getPrivateMobileCommunityInfo", response2);
        if (ApiResponses.isSuccessful(response1)) {
            apiConfig.setCommunityInfo(response1.result);
        }
        if (ApiResponses.isSuccessful(response2)) {
            apiConfig.setPrivateMobileCommunityInfo(response2.result);
        }
    }

    @WorkerThread
    private static void loadProviderLists(DsApiConfig apiConfig) {
        // Fetches the add-channel provider list, utility languages and divisions, then applies
        // each successful result on its own; from the languages response only its language list is
        // stored.
        DsApiResponse<DsApiProviders> response1 = ApiCalls
                .getProviderList(DsApiEnums.ProviderListTypeEnum.AddChannel);
        ApiResponses.logResponse("LoginTaskFragment", "getProviders", response1);
        DsApiResponse<DsApiLanguages> response2 = ApiCalls.getUtilityLanguages();
        ApiResponses.logResponse("LoginTaskFragment", "getUtilityLanguages", response2);
        DsApiResponse<DsApiDivisions> response4 = ApiCalls.getDivisions();
        ApiResponses.logResponse("LoginTaskFragment", "getDivisions", response4);
        if (ApiResponses.isSuccessful(response1)) {
            apiConfig.setProviders(response1.result);
        }
        if (ApiResponses.isSuccessful(response2)) {
            apiConfig.setLanguages(response2.result.languages);
        }
        if (ApiResponses.isSuccessful(response4)) {
            apiConfig.setDivisions(response4.result);
        }
    }

    /**
     * Returns null rather than an empty string when the URL is missing, so callers comparing or
     * storing it see one absent value.
     */
    public static String getSquareLogoUrl(DsApiConfig apiConfig) {
        String squareLogoUrl = null;
        DsApiPrivateMobileCommunityInfo privateMobileCommunityInfo = apiConfig
                .getPrivateMobileCommunityInfo();
        if (privateMobileCommunityInfo != null &&
                !TextUtils.isEmpty(privateMobileCommunityInfo.squareLogoUrl)) {
            squareLogoUrl = privateMobileCommunityInfo.squareLogoUrl;
        }
        return squareLogoUrl;
    }

    /**
     * Reads only the cached community info, with no request; false whenever no community info is
     * set on the config.
     */
    public static boolean isCategoriesEnabled() {
        boolean categoriesEnabled = false;
        DsApiCommunityInfo communityInfo = DsApiConfig.getInstance().getCommunityInfo();
        if (communityInfo != null) {
            categoriesEnabled = communityInfo.useCategoriesForContent;
        }
        return categoriesEnabled;
    }

    /**
     * Drops the helper, session and config, clears cached data, then reapplies the language with
     * no user and refreshes it.
     */
    public static void reinitialize(Context context) {
        DsApiHelper.reset(context);
        DataStore.clear();
        LanguageUtils.applyLanguage(context, null);
        LanguageUtils.refreshLanguage(context);
    }

    /**
     * Start-up login. A lastValidation of zero or less skips account validation. Any non-zero
     * validation result resets the helper and cached data; -1 also returns at once with
     * accountResult -1 and loginResult still 0, which equals LOGIN_SUCCESSFUL_ALREADY, so callers
     * must test accountResult first. Other non-zero results go on as a fresh login.
     */
    @WorkerThread
    public static InitAccountResult attemptAutoLogin(Context context, long lastValidation, long validationFrequencyHours) {
        InitAccountResult initResult = new InitAccountResult();
        // validate the stored account when a previous validation time is known
        if (0 < lastValidation) {
            int accountValidation = PreferenceStore.validateStoredAccount(context, lastValidation, validationFrequencyHours);
            if (accountValidation != 0) { // has validation failed?
                // clear session store, then follow new account steps
                DsApiHelper.reset(context);
                DataStore.clear();
            }
            if (accountValidation == -1) {
                initResult.accountResult = -1;
                return initResult;
            }
        }
        // check login state, restore from app preferences, or log in with stored credentials
        PreferenceStore.ensureStoreReady(context);
        DsApiHelper apiHelper = DsApiHelper.getInstance(context);
        DsApiSession session = apiHelper.getSession();
        // The login code is settled before any reference data loads; later steps only overwrite it
        // with LOGIN_ERROR_MUC.
        initResult.loginResult = resolveLoginState(context);
        Log.e("AccountsTaskFragment", "attemptAutoLogin returned: " + getLoginResultName(initResult.loginResult));
        // user API configuration initialized with session get or login response
        DsApiConfig apiConfig = apiHelper.getApiConfig();

        // A non-empty community id marks an account set up by a session or login response; without
        // it the reloads and preference updates are skipped.
        if (!TextUtils.isEmpty(apiConfig.getCommunityId())) { // do we have a valid account?
            // reload community info and reference data
            loadCommunityInfo(apiConfig);
            loadProviderLists(apiConfig);
            // update stored account accent color if changed
            Integer storedAccentColor = PreferenceStore.getStoredAccentColor(context);
            Integer accountAccentColor = apiConfig.getAccentColor();
            // Preferences are written only when the stored value differs from the one now in the
            // config.
            if (!ObjectUtils.areEqual(storedAccentColor, accountAccentColor)) {
                PreferenceStore.saveAccentColor(context, accountAccentColor);
            }
            // retrieve square logo url saved as preference option
            String storedLogoUrl = PreferenceStore.getStoredString(context, "pref120");
            String accountLogoUrl = DsApiHelper.getSquareLogoUrl(apiConfig);
            // When the logo URL differs from its saved copy it is written both under that key and
            // under the community name.
            if (!ObjectUtils.areEqual((Object) storedLogoUrl, (Object) accountLogoUrl)) {
                PreferenceStore.storeString(context, "pref120", accountLogoUrl);
                // store the square logo url under the community name
                PreferenceStore.storeString(context, apiConfig.getCommunityName(), accountLogoUrl);
            }
        }

        // retrieve system date of session token expiration
        Date tokenExpiration = PreferenceStore.getStoredSessionExpiration(context);
        session.setTokenExpiration(tokenExpiration);

        DsApiUser sessionUser = session.getUser();
        // Language follows the session user, or is applied with null when no login produced one.
        LanguageUtils.applyLanguage(context, sessionUser);
        if (sessionUser != null) {
            // retrieve and store refreshed leaderboard data
            DsApiResponse responseBoards = DsApiHelper.refreshLeaderboards();
            if (responseBoards.error != null && ErrorMessages.isUsageComplianceRequired(responseBoards.error)) {
                initResult.loginResult = LOGIN_ERROR_MUC;
                initResult.error = responseBoards.error;
            } else {
                final DsApiResponse responseStates =
                        ApiCalls.getUserNotifications(null, Collections.singletonList(DsApiEnums.UserNotificationState.New));
                // The notification response is stored whether or not it succeeded.
                DataStore.storeNotificationState(responseStates);
                if (responseStates.error != null && ErrorMessages.isUsageComplianceRequired(responseStates.error)) {
                    initResult.loginResult = LOGIN_ERROR_MUC;
                    initResult.error = responseStates.error;
                }
            }
        }
        return initResult;
    }

    /**
     * Example: -3 maps to LOGIN_ERROR_NO_CREDENTIALS, while an unlisted code such as 7 comes back
     * as the text 7.
     */
    public static String getLoginResultName(int loginResult) {
        String errorName = null;
        if (errorNames != null) {
            errorName = errorNames.get(loginResult);
        }
        if (TextUtils.isEmpty(errorName)) {
            errorName = Integer.toString(loginResult);
        }
        return errorName;
    }

    /*
     * Check connection state of current session and log in session with stored credentials if required.
     */
    @WorkerThread
    public static int resolveLoginState(Context context) {
        int loginResult = LOGIN_SUCCESSFUL_ALREADY;
        DsApiHelper apiHelper = DsApiHelper.getInstance(context);
        DsApiSession session = apiHelper.getSession();
        DsApiResponse<DsApiUser> sessionResponse;
        PreferenceStore.ensureStoreReady(context);
        // if a token exists, test with api call to see if session is valid
        if (!TextUtils.isEmpty(session.getAccessToken())) {
            // An expired token goes straight to the stored credentials without a request.
            if (!session.isExpired()) {
                // if user info is already available, validation is unnecessary
                if (session.getUser() != null) {
                    return LOGIN_SUCCESSFUL_ALREADY;
                }
                // if token is not expired, use it to access API
                sessionResponse = ApiCalls.getUser(3);
                ApiResponses.logResponse(LT, "getUser", sessionResponse);
                if (ApiResponses.isSuccessful(sessionResponse)) {
                    session.setUser(sessionResponse.result);
                    return LOGIN_SUCCESSFUL_ALREADY;
                } else {
                    // The error is remembered but not returned; the stored credentials are still
                    // tried.
                    loginResult = toLoginErrorCode(context, sessionResponse);
                }
            }
        }
        // check stored credentials
        PreferenceStore.StoredCredentials credentials = PreferenceStore.getStoredCredentials(context);
        // restore the stored access token, if any
        if (credentials != null && !credentials.isEmpty()) {
            session.setAccessToken(credentials.token);
            session.setTokenExpiration(credentials.expiration);
        }
        if (!TextUtils.isEmpty(session.getAccessToken())) {
            if (!session.isExpired()) {
                sessionResponse = ApiCalls.getUser(3);
                ApiResponses.logResponse(LT, "getUser", sessionResponse);
                if (ApiResponses.isSuccessful(sessionResponse)) {
                    session.setUser(sessionResponse.result);
                    return LOGIN_SUCCESSFUL_ACCESS_TOKEN;
                } else {
                    loginResult = toLoginErrorCode(context, sessionResponse);
                }
            }
        }
        // login with refresh key if possible
        if (!TextUtils.isEmpty(session.getUsername()) &&
                !TextUtils.isEmpty(session.getLoginToken())) {
            // On success loginWithToken has already saved the new session through
            // fetchUserSession, so nothing more is set here.
            DsApiResponse<DsApiLogin> loginResponse = loginWithToken(context,
                    session.getUsername(), session.getLoginToken());
            if (ApiResponses.isSuccessful(loginResponse)) {
                return LOGIN_SUCCESSFUL_REFRESH_TOKEN;
            } else {
                loginResult = toLoginErrorCode(context, loginResponse);
            }
        }
        // log in with the stored token credentials
        PreferenceStore.StoredToken tokenCredentials = PreferenceStore.getStoredToken(context);
        // This last step is the only one whose failure clears the session.
        if (tokenCredentials != null && !tokenCredentials.isEmpty()) {
            DsApiResponse<DsApiLogin> loginResponse = loginWithToken(context,
                    tokenCredentials.username, tokenCredentials.token);
            if (ApiResponses.isSuccessful(loginResponse)) {
                loginResult = LOGIN_SUCCESSFUL_REFRESH_TOKEN;
            } else {
                // clear the session if the login failed
                session.clear();
                loginResult = toLoginErrorCode(context, loginResponse);
            }
        } else {
            // no stored token: clear the session
            session.clear();
            // An earlier negative error is kept; only a run with no failed attempt becomes
            // LOGIN_ERROR_NO_CREDENTIALS. Example: getUser failing with UnknownHostException while
            // the network is up gives -20, and with no stored token the method returns -20 rather
            // than -3.
            if (loginResult >= 0) {
                loginResult = LOGIN_ERROR_NO_CREDENTIALS;
            }
        }
        return loginResult;
    }

    /**
     * An unknown host with a network reported available gives LOGIN_ERROR_NETWORK_UNREACHABLE
     * (-20), otherwise LOGIN_ERROR_NO_NETWORK_CONNECTION (-10); a usage-compliance error gives -4
     * and any other failure -2.
     */
    private static int toLoginErrorCode(Context context, DsApiResponse<?> loginResponse) {
        if (loginResponse.exception instanceof UnknownHostException) {
            if (ObjectUtils.isNetworkAvailable(context)) {
                return LOGIN_ERROR_NETWORK_UNREACHABLE;
            } else {
                return LOGIN_ERROR_NO_NETWORK_CONNECTION;
            }
        } else if (ErrorMessages.isUsageComplianceRequired(loginResponse.error)) {
            return LOGIN_ERROR_MUC;
        } else {
            return LOGIN_ERROR_TOKEN;
        }
    }

    /**
     * Old leaderboards are cleared before the request, so a failed request leaves none cached; the
     * raw response is returned so the caller can inspect its error.
     */
    private static DsApiResponse refreshLeaderboards() {
        DataStore.clearLeaderboards();
        DsApiResponse<DsApiLeaderboardList> responseBoards = ApiCalls.getLeaderboards();
        ApiResponses.logResponse(LT, "getLeaderboards", responseBoards);
        if (ApiResponses.isSuccessful(responseBoards)) {
            DataStore.setLeaderboards(responseBoards.result.leaderboards);
        }
        return responseBoards;
    }

    /**
     * Called only from reset, before the singleton reference is dropped.
     */
    private void releaseResources() {
        sessionStore.clear();
        apiConfig.clear();
    }

    /**
     * Clears web view data, releases and drops the current helper, then builds a new one at once,
     * so the shared config gets its app and device details back before any further call.
     */
    public static void reset(Context context) {
        WebViewUtils.clearData();
        if (instance != null) {
            instance.releaseResources();
            instance = null;
        }
        DsApiHelper.getInstance(context);
    }

}
