/*
 * Lets a user with a valid session add a social channel through a server web page. If the
 * launching intent names exactly one channel type that resolves to a configured provider, that
 * provider's page opens directly. Otherwise a picker fragment is shown, seeded with the requested
 * types or the full supported list. The page opens in a Custom Tab when the helper reports
 * availability, and otherwise in an in-app WebView fragment. A later intent carrying the success
 * extra is merged into the picker's arguments.
 */
package com.garlevio.android.voicestorm.channel;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.FragmentTransaction;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseToolbarActivity;
import com.garlevio.android.voicestorm.util.CustomTabsHelper;
import com.garlevio.android.voicestorm.util.FragmentUtils;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiEnums.ChannelTypeEnum;
import com.garlevio.dsapi.v1.type.DsApiProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hosts a web page in which the user can add a channel of the specified types. If there is more
 * than one type, the user will choose first.
 */
public class AddChannelActivity extends BaseToolbarActivity implements CustomTabsHelper.BrowserCallbacks {

    private String resultActivityType;

    /* Channel types supported by picker */
    public static final List<String> CHANNEL_TYPES = Arrays.asList(
            ChannelTypeEnum.Blogger.name(),
            ChannelTypeEnum.Facebook.name(), ChannelTypeEnum.FacebookPage.name(),
            ChannelTypeEnum.Instagram.name(), ChannelTypeEnum.LinkedIn.name(),
            ChannelTypeEnum.LinkedInGroup.name(), ChannelTypeEnum.Tumblr.name(),
            ChannelTypeEnum.Twitter.name(),
            ChannelTypeEnum.WordPress.name(), ChannelTypeEnum.YouTube.name()
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below runs only when the session check does not redirect. On a redirect no
        // fragment is added and resultActivityType stays null.
        if (!getLifecycleHelper().redirectIfSessionInvalid()) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            resultActivityType = getIntent().getStringExtra("BUNDLE_DELIVER_RESULT_TO_ACTIVITY_TYPE");
            if (resultActivityType == null) {
                resultActivityType = ActivityNavigator.Destination.AddChannel.name();
            }

            // The picker is added only on a fresh start, since the fragment manager restores it
            // after recreation. It is also skipped when a single provider resolves, because that
            // case opens the provider page from onStart or applyLocale.
            if (savedInstanceState == null && getProviderFromIntent() == null) {

                // The intent extras become the picker's arguments, so any other extras passed in
                // reach the fragment as well.
                Bundle fragmentArguments = nonNullBundle(getIntent().getExtras());
                ArrayList<String> channelTypes = fragmentArguments
                        .getStringArrayList("BUNDLE_CHANNEL_TYPES");
                // An absent or empty type list falls back to a copy of CHANNEL_TYPES, because
                // putStringArrayList needs an ArrayList rather than the fixed-size Arrays.asList
                // list.
                if (channelTypes == null || channelTypes.isEmpty()) {
                    fragmentArguments.putStringArrayList("BUNDLE_CHANNEL_TYPES",
                            new ArrayList<>(CHANNEL_TYPES));
                }

                ChannelPickerFragment pickerFragment = new ChannelPickerFragment();
                pickerFragment.setArguments(fragmentArguments);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, pickerFragment, ChannelPickerFragment.fragmentTag)
                        .commit();
            }

            tintToolbar();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent with the success extra is merged. All of its extras are copied into the
        // picker's existing argument bundle, so the fragment reads the outcome from its arguments.
        if (intent.hasExtra("com.garlevio.android.voicestorm.AddChannelSuccess")) {
            ChannelPickerFragment fragment = (ChannelPickerFragment) getSupportFragmentManager()
                    .findFragmentByTag(ChannelPickerFragment.fragmentTag);
            if (fragment != null) {
                fragment.getArguments().putAll(intent.getExtras());
            }
        }
    }

    private CustomTabsHelper authHelper;

    @Override
    protected void onStart() {
        super.onStart();

        // A new helper is created on every start, and onStop disconnects it.
        authHelper = new CustomTabsHelper(this);
        // When connect returns false, the single-provider page is launched at once. When it
        // returns true nothing is launched here, and applyLocale performs the same launch.
        if (!authHelper.connect(this)) {
            DsApiProvider provider = getProviderFromIntent();
            if (provider != null) {
                launchChannel(provider.canonicalName);
            }
        }
    }

    @Override
    protected void onStop() {
        if (authHelper != null) {
            authHelper.disconnect(this);
        }
        super.onStop();
    }

    /**
     * Gives a provider only when the extras hold exactly one channel type. For example,
     * ["Twitter"] looks up "Twitter" in the configured providers, while an empty list, two types
     * or no extras give null.
     */
    private DsApiProvider getProviderFromIntent() {
        DsApiProvider provider = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            List<String> channelTypes = extras.getStringArrayList("BUNDLE_CHANNEL_TYPES");
            if (channelTypes != null && channelTypes.size() == 1) {
                provider = DsApiConfig.getInstance().getProviders().providers.get(channelTypes.get(0));
            }
        }
        return provider;
    }

    private static String getApiBaseUrl() {
        // Strips a trailing version segment so both launchers build from the server root. For
        // example, host/api/v1 becomes host/api, and a URL without a trailing /v plus digits is
        // unchanged.
        return DsApiConfig.getInstance().getApiUrl().replaceFirst("/v\\d+$", "");
    }

    /**
     * Each implementation's URL format matches the way it opens that URL, so buildUrl and openUrl
     * are always called on the same launcher.
     */
    private interface ChannelLauncher {
        String buildUrl(String provider);
        void openUrl(String url);
    }

    public void launchChannel(String provider) {
        // The launcher is chosen anew on every launch, from authHelper's state at that moment.
        ChannelLauncher launcher = createLauncher();
        launcher.openUrl(launcher.buildUrl(provider));
    }

    @Override
    public void applyLocale() {
        DsApiProvider provider = getProviderFromIntent();
        if (provider != null) {
            launchChannel(provider.canonicalName);
        }
    }

    @Override
    public void onPageStarted() {

    }

    @Override
    public void onPageFinished() {

    }

    /**
     * Finishes only in the single-provider flow. With the picker, the activity stays open so the
     * user returns to the list.
     */
    @Override
    public void onAuthCompleted() {
        if (getProviderFromIntent() != null) {
            finish();
        }
    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onRetry() {

    }

    private class CustomTabsLauncher implements ChannelLauncher {

        @Override
        public String buildUrl(String provider) {
            String urlFormat = "%s/Api/MobileSocialPopup?channel=%s&disposition=AddChannel&accessToken=%s&returnUrl=%s";
            return String.format(urlFormat, getApiBaseUrl(), provider, DsApiSession.getInstance().getAccessToken(), String.format("voicestorm://%s", resultActivityType));
        }

        @Override
        public void openUrl(String url) {
            // Styles the tab with the app's primary color and an arrow close icon, then opens it
            // through the same helper that was connected in onStart.
            final CustomTabsIntent customTabsIntent = authHelper.newBuilder()
                    .setToolbarColor(VoiceStormApp.getPrimaryColor())
                    .setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow))
                    .build();
            authHelper.openTab(AddChannelActivity.this, customTabsIntent, url);
        }
    }

    /**
     * Loads the page in AddChannelFragment. There, completion is detected by intercepting the
     * js-call: selector navigation instead of a return URL.
     */
    class FragmentLauncher implements ChannelLauncher {
        /**
         * 1. Open the server popup
         * <p/>
         * URL Example: &lt;api base>/SocialProvider/Popup/&lt;PROVIDER>
         * ?isNotification=false
         * &amp;skipMobileRedirect=true
         * &amp;tryMakeChannelSource=false
         * &amp;apiMode=true&amp;disposition=AddChannel&amp;selector=js-call:add
         */
        @Override
        public String buildUrl(String provider) {
            String selector;
            try {
                // Encodes twice, so "js-call:add" becomes "js-call%3Aadd" and then
                // "js-call%253Aadd".
                selector = URLEncoder.encode("js-call:add", "UTF-8");
                selector = URLEncoder.encode(selector, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                // UTF-8 support is required of every Java platform, so this branch is not reached
                // in practice.
                throw new RuntimeException(ex);
            }
            return String.format("%s/SocialProvider/Popup/%s?isNotification=false&skipMobileRedirect=true&tryMakeChannelSource=false&apiMode=true&disposition=AddChannel&selector=%s",
                    getApiBaseUrl(), provider, selector);
        }

        /**
         * Load the server popup in WebView.
         */
        @Override
        public void openUrl(String url) {

            // When the picker is on top, the page replaces it on the back stack and Back returns
            // to the picker. Otherwise, in the single-provider flow, the page is added without a
            // back-stack entry.
            boolean replace = FragmentUtils.getTopFragment(getSupportFragmentManager()) instanceof ChannelPickerFragment;

            AddChannelFragment addChannelFragment = new AddChannelFragment();
            Bundle bundle = BundleBuilder.create().put("BUNDLE_URL", url).build();
            addChannelFragment.setArguments(bundle);
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            if (replace) {
                tx
                        .replace(R.id.container, addChannelFragment, AddChannelFragment.FRAGMENT_TAG)
                        .addToBackStack(null)
                        .commit();
            } else {
                tx.add(R.id.container, addChannelFragment, AddChannelFragment.FRAGMENT_TAG)
                        .commit();
            }
        }
    }

    private ChannelLauncher createLauncher() {
        // Custom Tabs are used only when the helper exists and reports itself available. Before
        // the first onStart authHelper is null, so the WebView path is taken.
        if (authHelper != null && authHelper.isAvailable()) {
            return new CustomTabsLauncher();
        } else {
            return new FragmentLauncher();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the portrait lock set in onCreate before the activity goes away.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        super.onDestroy();
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_add_channel;
    }

}
