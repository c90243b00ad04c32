/*
 * Shows a server page in a WebView and watches for navigations to js-call: URLs, which it hands to
 * the add-channel callback parser. Before loading, it clears the cookie store and sets auth
 * cookies, plus a language cookie when one is available, for the page's host. After a js-call it
 * clears all cookies again. The WebView is destroyed when the fragment's view is torn down.
 */
package com.garlevio.android.voicestorm.channel;

import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.WebFragment;
import com.garlevio.android.voicestorm.util.WebViewUtils;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.garlevio.dsapi.v1.session.device.DeviceCapabilities;

public class AddChannelFragment extends BaseFragment {

    public static final String FRAGMENT_TAG = AddChannelFragment.class.getName() + ".FRAGMENT_TAG";

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The WebView sits inside a new ScrollView created on each call.
        ScrollView rootView = new ScrollView(getContext());
        try {
            // A WebView is created, configured and loaded only while the field is null.
            if (webView == null) {
                webView = new WebView(getActivity());
                rootView.addView(webView);

                webView.setBackgroundResource(R.color.app_bg_outer);
                configureWebView();

                String url = getOwnArguments().getString("BUNDLE_URL");
                // Cookies are set before loadUrl so that the first request already carries them.
                setAuthCookies(url);
                webView.loadUrl(url);
            }
            return rootView;
        } catch (Exception ex) {
            Log.e("AddChannelFragment", "Failed to inflate WebView", ex);
            WebFragment.showWebViewError(this);
        }

        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void setAuthCookies(String url) {

        // Every cookie is scoped to the host of the page URL.
        String domain = Uri.parse(url).getHost();

        String token = DsApiHelper.getInstance(getActivity()).getSession().getAccessToken();
        String lang = DsApiSession.getInstance().getUser().primaryLanguage;

        // Both auth cookies carry the same access token, use path / and are marked secure.
        String cookie = String.format("Fluent_UI_Auth=%s; path=/; domain=%s; secure", token, domain);
        String secureCookie = String.format("Fluent_UI_Auth_Secure=%s; path=/; domain=%s; secure", token, domain);

        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        // Existing cookies are wiped first, so only the cookies set below remain.
        cookieManager.removeAllCookie();
        cookieManager.setCookie(url, cookie);
        cookieManager.setCookie(url, secureCookie);
        // The language cookie is added only when the user's primary language is non-empty.
        if (!TextUtils.isEmpty(lang)) {
            String langCookie = String.format("lang=%s; path=/; domain=%s; secure", lang, domain);
            cookieManager.setCookie(url, langCookie);
        }
        CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
        if (cookieSyncManager != null) {
            cookieSyncManager.sync();
        }
    }

    /**
     * 2. Detect the "js-call:add" call
     */
    public void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // A URL starting with js-call: is handled here and never loaded. Returning false
                // lets every other URL load normally.
                if (url.startsWith("js-call:")) {
                    handleJsCall(url);
                    return true;
                }

                return false;
            }

            /**
             * A config prop is used to disable/enable this behavior..which is
             * to ignore SSL errors; if not disabled, defer to the super implementation. */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A device capability decides whether the load proceeds despite the SSL error or
                // falls back to WebViewClient's default handling.
                if (DeviceCapabilities.allowsInsecureSsl()) {
                    handler.proceed();
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Steps back one page on every resume when the WebView has history.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        WebViewUtils.destroyWebView(webView);
    }

    private void handleJsCall(String addUrl) {
        // Passes the whole js-call URL to the parser, which looks for the
        // #VoiceStormSocialCallback marker. The destination here is always AddChannel.
        VoiceStormCallbackActivity.parseAddChannelCallback(addUrl, getHostActivity(), ActivityNavigator.Destination.AddChannel);

        // Clears all cookies after the callback, which also removes the auth cookies set before
        // loading.
        CookieSyncManager.createInstance(getContext());
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
        if (cookieSyncManager != null) {
            cookieSyncManager.sync();
        }
    }


}
