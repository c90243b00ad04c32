/*
 * Shows a string of HTML full screen in a WebView. start passes the markup under HTML_KEY;
 * onCreate builds a window-filling WebView with JavaScript and a default WebChromeClient, then
 * loads the markup; onDestroy destroys the WebView.
 */
package com.garlevio.android.voicestorm.viewpost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows a post's embedded media (its HTML) across the whole screen.
 */
public class FullscreenWebViewActivity extends AppCompatActivity {
    private static final String HTML_KEY = "com.garlevio.android.voicestorm.HtmlContent";

    private WebView webView;

    public static void start(Activity activity, String html) {
        activity.startActivity(new Intent(activity, FullscreenWebViewActivity.class).putExtra(HTML_KEY, html));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With a null base URL the WebView uses about:blank as the page's address, so links and
        // sources in the markup need absolute URLs.
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra(HTML_KEY), "text/html", "UTF-8", null);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
