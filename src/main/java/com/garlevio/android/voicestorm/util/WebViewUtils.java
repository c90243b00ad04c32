package com.garlevio.android.voicestorm.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Creates, stops and clears the app's web views and the state they share (cookies, storage).
 */
public class WebViewUtils {
    private static final String TAG = "WebViewUtils";

    /**
     * Adds a new web view filling the container and returns it; null when the device can't make
     * one (no WebView package).
     */
    public static WebView createWebView(ViewGroup container) {
        WebView webView;
        try {
            webView = new WebView(container.getContext());
        } catch (RuntimeException e) {
            Log.e(TAG, "createWebView: no WebView available", e);
            return null;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        container.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return webView;
    }

    /**
     * The first web view found under the group, depth first; null when there is none.
     */
    public static WebView findWebView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof WebView) {
                return (WebView) child;
            }
            if (child instanceof ViewGroup) {
                WebView found = findWebView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Stops loading and playback by loading a blank page.
     */
    public static void stopWebView(WebView webView) {
        webView.stopLoading();
        webView.onPause();
        webView.loadUrl("about:blank");
    }

    public static void clearWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        webView.loadUrl("about:blank");
        webView.clearHistory();
    }

    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
    }

    public static void clearCookies() {
        CookieManager cookies = CookieManager.getInstance();
        cookies.removeAllCookies(null);
        cookies.flush();
    }

    public static void clearSession() {
        CookieManager cookies = CookieManager.getInstance();
        cookies.removeSessionCookies(null);
        cookies.flush();
    }

    /**
     * Drops what pages stored: session cookies and web storage.
     */
    public static void clearWebViewState() {
        clearSession();
        WebStorage.getInstance().deleteAllData();
    }

    /**
     * Drops every cookie and all web storage, as on logout.
     */
    public static void clearData() {
        clearCookies();
        WebStorage.getInstance().deleteAllData();
    }
}
