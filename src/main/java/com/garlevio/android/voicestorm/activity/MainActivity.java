/*
 * Acts as the launch and routing screen. It takes a sphere and user ID from a notification extra
 * or a voicestorm deep link, shows the cached sphere logo and name on the splash layout, and
 * queues a background startup task. When that task completes, startupTaskComplete is called
 * through a reflective callback. That handler either retries through the API error flow, shows a
 * blocking minimum-version dialog, sends a logged-in user through fingerprint verification or to
 * the first screen, or routes to on-boarding or login. Results from the on-boarding and
 * fingerprint screens return through onActivityResult, and most routing paths finish this
 * activity.
 */
package com.garlevio.android.voicestorm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.AnalyticsEvent;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.TargetCallback;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.databinding.SplashBinding;
import com.garlevio.android.voicestorm.fcm.FCMUtils;
import com.garlevio.android.voicestorm.fingerprint.FingerprintHelper;
import com.garlevio.android.voicestorm.fingerprint.FingerprintHelperFactory;
import com.garlevio.android.voicestorm.notification.NotificationTaskFragment;
import com.garlevio.android.voicestorm.util.LanguageUtils;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.android.voicestorm.util.WebViewUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.garlevio.dsapi.v1.session.PreferenceStore;
import com.garlevio.dsapi.v1.session.device.DeviceCapabilities;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.flurry.android.FlurryAgent;

import org.parceler.Parcels;

public class MainActivity extends ApiErrorActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * These request codes identify the two screens started for a result; onActivityResult switches
     * on them.
     */
    private static final int REQUEST_CODE_ON_BOARDING = 105;
    private static final int REQUEST_CODE_FINGERPRINT = 106;

    /**
     * Created lazily by getFingerprintHelper, which is only called on API 23 or later.
     * enableFingerprintLogin reads this field directly, so it depends on isBiometricReady having
     * created it first.
     */
    private FingerprintHelper fingerprintHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device check runs only when root checking is enabled. A positive result finishes the
        // activity before any layout or startup work.
        if (DeviceCapabilities.isRootCheckEnabled()) {
            if (shouldExit()) {
                finish();
                return;
            }
        }
        long sphereId;
        long userId;

        // Any failure in this block, such as a missing or non-numeric sphere ID extra, sets both
        // IDs to 0. Later code reads 0 as no sphere requested.
        try {
            if (NotificationTaskFragment.hasNotificationExtra(this)) {
                Intent i = getIntent();
                if (i != null) {
                    Bundle extras = i.getExtras();
                    if (extras != null) {
                        sphereId = Long.parseLong(extras.getString("com.garlevio.android.voicestorm.SphereId"));
                        // a missing user ID keeps the parsed sphere ID
                        try {
                            userId = Long.parseLong(extras.getString("com.garlevio.android.voicestorm.UserId"));
                        } catch (Exception e) {
                            userId = 0;
                        }
                    } else {
                        sphereId = 0;
                        userId = 0;
                    }
                } else {
                    sphereId = 0;
                    userId = 0;
                }
            } else {
                // Deep links supply only a sphere ID, so the user ID stays 0 on this path.
                DeepLinkData deepLinkData = parseDeepLink(getIntent());
                if (deepLinkData != null) {
                    sphereId = deepLinkData.sphereId;
                    userId = 0;
                } else {
                    sphereId = 0;
                    userId = 0;
                }
            }
        } catch (Exception e) {
            sphereId = 0;
            userId = 0;
        }

        SplashBinding splashBinding = (SplashBinding) DataBindingUtil.setContentView(this, R.layout.splash);


        // show logo and name from the previous session if it's the same sphere or no session was provided
        PreferenceStore.ensureStoreReady(VoiceStormApp.getInstance());
        long cachedSphereId = PreferenceStore.getLastSphereId(VoiceStormApp.getInstance());
        // Example: with cached sphere 42, a requested sphere of 0 or 42 shows the cached branding,
        // while a requested 7 leaves the default splash. A cached 0 never shows it.
        if (cachedSphereId != 0 && (sphereId == 0 || cachedSphereId == sphereId)) {
            Bitmap logo = PreferenceStore.getSphereLogo(this, cachedSphereId);
            if (logo != null) {
                splashBinding.splashLogo.setImageBitmap(logo);
            }
            String name = PreferenceStore.getSphereName(VoiceStormApp.getInstance());
            if (!TextUtils.isEmpty(name)) {
                splashBinding.splashName.setText(name);
            }
        }

        // The startup result arrives later through startupTaskComplete, so the logging below runs
        // while the task is still pending.
        startup(sphereId, userId);
        logDeviceInfo();
        logBuildInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VoiceStormApp.getInstance().getCallbackRegistry().unregister(this);
    }

    /**
     * Also reached reflectively as the retry target named startup from startupTaskComplete, with
     * sphereId before userId. withArgs(userId) fills the first parameter of startupTaskComplete,
     * so the task's results must supply the sphere ID and init result after it.
     */
    @CallbackKeep
    private void startup(long sphereId, long userId) {
        VoiceStormApp.fromActivity(this).getMessagingClient().addJobInBackground(new StartupTask(sphereId, userId,
                TargetCallback.create(this, "startupTaskComplete").withArgs(userId)));
    }

    private boolean shouldExit() {
        if (a.a.a.a.a.b.i.g(this)) {
            return true;
        }
        return false;
    }

    private void logDeviceInfo() {
        Log.i("Device", Build.MANUFACTURER + " " + Build.MODEL + " " + Build.PRODUCT);
        Log.i("Device", "    Android " + Build.VERSION.RELEASE +
                ", API " + Build.VERSION.SDK_INT);
        DisplayMetrics screenMetrics = ObjectUtils.getDisplayMetrics(this);
        Log.i("Device", "    Screen: " + screenMetrics.widthPixels + "x" +
                screenMetrics.heightPixels + " (" + getString(R.string.screen) + ")" +
                ", density: " + screenMetrics.density + " (" + screenMetrics.densityDpi + " dpi)");
        DsApiConfig config = DsApiConfig.getInstance();
        Log.i("Device", "    User agent: " + config.getUserAgent());
    }

    private void logBuildInfo() {
        // The version, flavor, package and flags logged here are fixed strings and are not read
        // from the installed package.
        Log.i("Build", getString(R.string.app_name) + " 7.1.4 (65)");
        Log.i("Build", "    release/customNorthwind");
        Log.i("Build", "    com.northwind.share");
        Log.i("Build", "    2018-4-23-1");
        Log.i("Build", "    ACCENT_COLOR: #00B1F4");
        Log.i("Build", "    ALLOW_INVALID_SSL_CERT: false");
    }

    @CallbackKeep
    public void startupTaskComplete(long userId, long sphereId, DsApiHelper.InitAccountResult initAccountResult) {
        // A loginResult of -4 hands the error to handleApiErrors together with a retry callback.
        // That callback presets sphereId then userId, matching the parameter order of startup, and
        // this handler does nothing further.
        if (initAccountResult.loginResult == -4) {
            handleApiErrors(false, null, new ActivityCallback("startup").setArgs(sphereId, userId), initAccountResult.error);
            return;
        }
        // Token, language and user-ID setup run before the version gate, so they happen even when
        // an upgrade is required.
        FCMUtils.updateToken(this, null);
        LanguageUtils.apply(this);
        LanguageUtils.sync(this);

        DsApiHelper apiHelper = DsApiHelper.getInstance(this);
        DsApiSession session = apiHelper.getSession();
        if (apiHelper.isLoggedIn()) {
            FlurryAgent.setUserId(String.valueOf(session.getUserId()));
        }

        // When the installed version is too old, a dialog is shown and this activity stays open
        // with no routing.
        if (checkMinimumVersion()) {
            return;
        }

        if (apiHelper.isLoggedIn()) {
            if (isBiometricEnabled()) {
                if (isBiometricReady()) {
                    if (canUseFingerprintLogin()) {
                        // Only a non-negative login result opens the fingerprint screen, and that
                        // screen's outcome comes back as REQUEST_CODE_FINGERPRINT. Any other
                        // result falls through to openInitialScreen below.
                        if (initAccountResult.loginResult >= 0) {
                            startActivityForResult(ActivityNavigator.createIntent(this,
                                    ActivityNavigator.Destination.Fingerprint,
                                    getIntent().getExtras(),
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP),
                                    REQUEST_CODE_FINGERPRINT);
                            return;
                        }
                    } else {
                        // if login was successful, enable fingerprint
                        enableFingerprintLogin();
                    }
                }
            }
            // Reached when biometrics are disabled or unsupported, when fingerprint login was just
            // enabled, or when the login result is negative. The share branch of openInitialScreen
            // returns without finishing, so this finish covers it.
            openInitialScreen();
            finish();
        } else {
            routeToLogin(sphereId, initAccountResult.loginResult);
        }
    }

    private void openInitialScreen() {
        // Order of precedence: a notification extra, then shared text, then a deep link, then the
        // home screen.
        if (NotificationTaskFragment.hasNotificationExtra(this)) {
            AnalyticsEvent.OpenedFromNotification.log();
            ActivityNavigator.launch(this, ActivityNavigator.Destination.Notifications, getIntent().getExtras(), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            String shareText = getSharedText();
            if (!TextUtils.isEmpty(shareText)) {
                AnalyticsEvent.OpenedFromShare.log();
                PostTaskFragment.findOrCreate(getSupportFragmentManager())
                        .importPost(shareText, null, new ActivityCallback("onImportLink"));
                return;
            }
            DeepLinkData deepLinkData = parseDeepLink(getIntent());
            if (deepLinkData != null) {
                // A deep link is followed only when its sphere ID is positive and equals the
                // configured sphere. For example, a link whose sphereId parameter is missing or
                // malformed parses to 0 and goes home.
                if (0 < deepLinkData.sphereId && (deepLinkData.sphereId == DsApiConfig.getInstance().getSphereId())) {
                    AnalyticsEvent.OpenedFromDeepLink.log();
                    handleDeepLink(deepLinkData);
                } else {
                    Log.w(TAG, "startupTaskComplete: sphere IDs do NOT match: " + deepLinkData);
                    ActivityNavigator.launch(this, ActivityNavigator.Destination.Home);
                }
            } else {
                openHome();
            }
        }
        finish();
    }

    private void openHome() {
        ActivityNavigator.launch(this, ActivityNavigator.Destination.Home);
    }

    private void routeToLogin(long sphereId, int loginResult) {
        // if no current session, go to login or on-boarding
        Bundle extras = null;
        // loginResult -1 with a positive requested sphere switches the configured sphere and
        // passes both that sphere and the original intent on. Otherwise the configured sphere is
        // passed if it is positive; if not, extras stay null.
        if ((loginResult == -1) && (0 < sphereId)) {
            Log.i(TAG, "login sphere not found");
            DsApiConfig.getInstance().setSphereId(sphereId);
            extras = BundleBuilder.create(new String[0])
                    .put("com.garlevio.android.voicestorm.SphereId", sphereId)
                    .put("com.garlevio.android.voicestorm.MainIntent", getIntent())
                    .build();
        } else {
            DsApiConfig config = DsApiConfig.getInstance();
            long configSphereId = config.getSphereId();
            if (0 < configSphereId) {
                Log.i(TAG, "log in to current account sphere");
                extras = BundleBuilder.create(new String[0])
                        .put("com.garlevio.android.voicestorm.SphereId", configSphereId)
                        .build();
            }
        }
        // On-boarding requires both the stored flag and the device capability. It returns through
        // REQUEST_CODE_ON_BOARDING, so this activity stays open until then.
        if (PreferenceStore.shouldShowOnboarding(this)) {
            if (DeviceCapabilities.isOnboardingEnabled()) {
                Log.i(TAG, "starting on-boarding ");
                startActivityForResult(ActivityNavigator.createIntent(this, ActivityNavigator.Destination.Onboarding,
                        extras, Intent.FLAG_ACTIVITY_CLEAR_TOP), REQUEST_CODE_ON_BOARDING);
                return;
            }
        }
        Log.i(TAG, "starting login ");
        ActivityNavigator.launch((Context) this, ActivityNavigator.Destination.Login, extras);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_ON_BOARDING:
                // Login opens only on RESULT_OK and carries whatever extras the on-boarding screen
                // returned. Every on-boarding result then finishes this activity.
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data != null ? data.getExtras() : null;
                    ActivityNavigator.launch((Context) this, ActivityNavigator.Destination.Login, extras);
                }
                finish();
                break;
            case REQUEST_CODE_FINGERPRINT:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        openInitialScreen();
                        break;
                    case Activity.RESULT_CANCELED:
                        // Cancelling clears fingerprint login on API 23 and above, then routes
                        // with sphere 0 and result -3. Since that is not -1, the sphere-switch
                        // branch of routeToLogin is skipped. Other result codes do nothing here.
                        if (isAtLeastMarshmallow()) {
                            resetFingerprintLogin();
                        }
                        routeToLogin(0, -3);
                        break;
                }
                break;
        }
    }

    /**
     * Resets fingerprint login after the fingerprint screen was canceled.
     */
    @RequiresApi(23)
    private void resetFingerprintLogin() {
        // The fingerprint helper is fetched through getFingerprintHelper here, so the key can be
        // deleted even if isBiometricReady never ran in this instance.
        DsApiSession session = DsApiSession.getInstance();
        DsApiConfig config = DsApiConfig.getInstance();

        PreferenceStore.clearFingerprintLogin(this, session.getUserId(), config.getSphereId());

        session.setAccessToken(null);

        WebViewUtils.clearCookies();

        FingerprintHelper helper = getFingerprintHelper();
        helper.deleteKey();
    }

    @RequiresApi(23)
    private FingerprintHelper getFingerprintHelper() {
        if (fingerprintHelper == null) {
            fingerprintHelper = FingerprintHelperFactory.create(this);
        }
        return fingerprintHelper;
    }

    private boolean isBiometricEnabled() {
        DsApiPrivateMobileCommunityInfo communityInfo = DsApiConfig.getInstance().getPrivateMobileCommunityInfo();
        // Missing community info counts as biometrics disabled.
        return communityInfo != null && communityInfo.isBiometricAuthenticationEnabled;
    }

    private boolean isBiometricReady() {
        return isAtLeastMarshmallow() && getFingerprintHelper().isSupported();
    }

    private static boolean isAtLeastMarshmallow() {
        // Build.VERSION_CODES.M is API 23, matching the @RequiresApi(23) on the fingerprint
        // helpers.
        return Build.VERSION_CODES.M <= Build.VERSION.SDK_INT;
    }

    private boolean canUseFingerprintLogin() {
        // Short-circuit order matters: the version check runs before getFingerprintHelper, so the
        // helper is never created below API 23.
        return DsApiSession.getInstance().isFingerprintLoginEnabled() && isAtLeastMarshmallow() && getFingerprintHelper().isKeyValid();
    }

    /**
     * Enable fingerprint login
     */
    private void enableFingerprintLogin() {
        if (isAtLeastMarshmallow()) {
            DsApiSession.getInstance().setFingerprintLoginEnabled(true);
            PreferenceStore.setFingerprintLoginEnabled(this, true);

            // On the startup path, isBiometricReady has already created this field through
            // getFingerprintHelper.
            fingerprintHelper.createKey();
        }
    }

    /**
     * Returns true when the caller must stop because the app is below the server's minimum
     * version. With no community info the check passes. Any exception while comparing versions
     * counts as too old.
     */
    private boolean checkMinimumVersion() {
        DsApiPrivateMobileCommunityInfo communityInfo = DsApiHelper.getInstance(this).getApiConfig().getPrivateMobileCommunityInfo();
        boolean versionOk = true;
        if (communityInfo != null) {
            try {
                versionOk = !ObjectUtils.isVersionNewer(communityInfo.androidAppMinimumVersion, PreferenceStore.getPackageInfo(this).versionName);
            } catch (Exception e) {
                Log.e(TAG, "Exception when checking version", e);
                versionOk = false;
            }
            if (!versionOk) {
                AnalyticsEvent.UpgradeRequired.log();
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                // The server message falls back to a default string. Without a download URL the
                // button reads OK and only dismisses. With one, it reads update and opens the URL
                // without dismissing the dialog.
                builder.setMessage(TextUtils.isEmpty(communityInfo.androidAppBelowMinimumVersionMessage) ?
                        getString(R.string.error_version_unsupported) : communityInfo.androidAppBelowMinimumVersionMessage)
                        .setPositiveButton(getString(TextUtils.isEmpty(communityInfo.androidAppDownloadUrl) ? R.string.ok : R.string.update_app),
                                (dialog, which) -> {
                                    if (TextUtils.isEmpty(communityInfo.androidAppDownloadUrl)) {
                                        dialog.dismiss();
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(communityInfo.androidAppDownloadUrl));
                                        startActivity(intent);
                                    }
                                }
                        );
                builder.create().show();
            }
        }
        return !versionOk;
    }

    private String getSharedText() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            // Only ACTION_SEND intents carrying an EXTRA_TEXT string count as a share; every other
            // intent yields null.
            if (Intent.ACTION_SEND.equals(action)) {
                Bundle extras = intent.getExtras();
                if ((extras != null) && extras.containsKey(Intent.EXTRA_TEXT)) {
                    return extras.getString(Intent.EXTRA_TEXT);
                }
            }
        }
        return null;
    }

    /**
     * Holds the pieces of a voicestorm-scheme URI. sphereId stays 0 when its query parameter is
     * absent or not a number.
     */
    private static class DeepLinkData {
        Uri uri;
        String authority;
        String path;
        long sphereId;
        String postId;

        @Override
        public String toString() {
            return "uri: " + uri +
                    ", authority: " + authority +
                    ", path: " + path +
                    ", query: sphereId=" + sphereId +
                    ", postId=" + postId;
        }
    }

    private DeepLinkData parseDeepLink(Intent intent) {
        if ((intent != null) && Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction())) {
            Uri uri = intent.getData();
            // The scheme is matched case-insensitively. A non-numeric sphereId is logged and left
            // at 0, and the link is still returned.
            if ((uri != null) && "voicestorm".equalsIgnoreCase(uri.getScheme())) {
                DeepLinkData deepLinkData = new DeepLinkData();
                deepLinkData.uri = uri;
                deepLinkData.authority = uri.getAuthority();
                deepLinkData.path = uri.getPath();
                deepLinkData.postId = uri.getQueryParameter("postId");
                String sphereIdStr = uri.getQueryParameter("sphereId");
                if (!TextUtils.isEmpty(sphereIdStr)) {
                    try {
                        deepLinkData.sphereId = Long.parseLong(sphereIdStr);
                    } catch (NumberFormatException e) {
                        Log.w(TAG, "parseDeepLink: invalid sphereId: " + sphereIdStr);
                    }
                }
                return deepLinkData;
            }
        }
        return null;
    }

    private void handleDeepLink(DeepLinkData deepLinkData) {
        // Only the post authority is handled. Example: authority post, path /share, postId abc and
        // sphereId 42 open the full post with the share flag true, because the path ends with
        // share.
        if ("post".equalsIgnoreCase(deepLinkData.authority)) {
            if (!TextUtils.isEmpty(deepLinkData.postId)) {
                Bundle extras = BundleBuilder.create(new String[0])
                        .put("com.garlevio.android.voicestorm.PostId", deepLinkData.postId)
                        .put("com.garlevio.android.voicestorm.PostShare", deepLinkData.path.endsWith("share"))
                        .build();
                ActivityNavigator.launch(this, ActivityNavigator.Destination.ViewPostFull, extras, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                Log.w(TAG, "handleDeepLink: no postId: " + deepLinkData.postId);
            }
        } else {
            Log.w(TAG, "handleDeepLink: unknown authority: " + deepLinkData.authority);
        }
    }

    @CallbackKeep
    @SuppressWarnings("unused")
    private void onImportLink(String url, Bundle extras, DsApiResponse<DsApiPost> result) {
        // The progress fragment is removed whether or not the import succeeded.
        FragmentManager fm = getSupportFragmentManager();
        Fragment importProgressFragment = fm.findFragmentByTag(ImportProgressFragment.FRAGMENT_TAG);
        if (importProgressFragment != null) {
            fm.beginTransaction()
                    .remove(importProgressFragment)
                    .commit();
        }
        // Start Submit Post activity with the imported post
        if (ApiResponses.isSuccessful(result)) {
            // The imported post is wrapped with Parcels so it can travel inside the Bundle to the
            // submit screen.
            Bundle args = BundleBuilder.create(new String[0])
                    .put("com.garlevio.android.voicestorm.ShareIntentFlag", true)
                    .put("com.garlevio.android.voicestorm.PostUrl", url)
                    .put("com.garlevio.android.voicestorm.Post", Parcels.wrap(result.result))
                    .build();
            ActivityNavigator.launch((Context) this, ActivityNavigator.Destination.SubmitPost, args);
        } else {
            // On failure the result is set to cancelled and a toast is shown. Both branches then
            // finish this activity.
            setResult(Activity.RESULT_CANCELED);
            Toast.makeText(this, R.string.submit_post_import_error_default, Toast.LENGTH_LONG).show();
        }

        finish();
    }

}
