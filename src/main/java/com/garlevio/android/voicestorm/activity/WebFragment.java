/*
 * Shows either a remote page or an inline HTML string in a WebView, and swaps itself for a message
 * fragment when the WebView layout can't be inflated. The factory stores the URL and HTML in the
 * arguments bundle, onCreate copies them into fields, and onCreateView inflates the layout and
 * hands it to initWebView. initWebView sets up the settings, the chrome and page clients and the
 * back key, then calls loadContent. A fullscreen listener or page client given through the setters
 * is only read by initWebView, so it must be set before the view is created.
 */
package com.garlevio.android.voicestorm.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.FullscreenChromeClient;
import com.garlevio.android.voicestorm.SenderInfo;
import com.garlevio.android.voicestorm.util.WebViewUtils;

public class WebFragment extends Fragment {
  private static final String TAG = "WebFragment";

  private static final String POST_URL = "com.garlevio.android.voicestorm.PostUrl";
  private static final String HTML_CONTENT = "com.garlevio.android.voicestorm.HtmlContent";

  private String postUrl;
  private String htmlContent;

  private WebViewClient webViewClient;

  private WebView webView;
  private FullscreenChromeClient chromeClient;
  private FullscreenChromeClient.FullscreenListener chromeListener;

  /**
   * Builds a two-part message: the crash text at normal size, then a line at 70% size. That line
   * gives the installed WebView version name, or says none is available when no package info is
   * found. pushSpan and popSpan wrap each smaller line so the size span covers only that text.
   */
  public static CharSequence buildWebViewErrorMessage(Context context) {
    SenderInfo senderInfo = new SenderInfo();
    senderInfo.append(context.getString(R.string.error_webview_crash));

    PackageInfo web = getWebViewPackageInfo(context);
    if (web != null) {
      Log.d(TAG, web.packageName + " version: " + web.versionName + " (" + web.versionCode + ")");
      senderInfo.pushSpan(new RelativeSizeSpan(0.7f)).append(context.getString(R.string.error_webview_crash_version, web.versionName)).popSpan();
    } else {
      senderInfo.pushSpan(new RelativeSizeSpan(0.7f)).append(context.getString(R.string.error_webview_crash_not_available)).popSpan();
    }

    return senderInfo.build();
  }

  /**
   * Looks up the WebView package by its fixed package name. It returns null instead of throwing
   * when the package isn't installed, and buildWebViewErrorMessage relies on that null to pick its
   * not-available text.
   */
  public static PackageInfo getWebViewPackageInfo(Context context) {
    PackageInfo result = null;
    PackageManager manager = context.getPackageManager();
    try {
      result = manager.getPackageInfo("com.google.android.webview", PackageManager.GET_ACTIVITIES);
    } catch (PackageManager.NameNotFoundException e) {
      // WebView package not installed
    }
    return result;
  }

  /**
   * Replaces the given fragment, in the container it occupies, with a message fragment holding the
   * error text.
   */
  public static void showWebViewError(Fragment fragment) {
    fragment.getFragmentManager().beginTransaction().replace(fragment.getId(), MessageFragment.newInstance(buildWebViewErrorMessage(fragment.getContext()))).commit();
  }

  public static WebFragment newInstance(String postUrl, String htmlContent) {
    // At least one of the two must be non-empty; if both are null or empty this throws, since
    // loadContent would then have nothing to load.
    if (TextUtils.isEmpty(postUrl) && TextUtils.isEmpty(htmlContent)) {
      throw new IllegalArgumentException("Needed argument isn't being passed to " + WebFragment.class.getName());
    }
    WebFragment fragment = new WebFragment();
    Bundle args = new Bundle();
    args.putString(POST_URL, postUrl);
    args.putString(HTML_CONTENT, htmlContent);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Arguments may be absent when the fragment is created without newInstance; both fields then
    // stay null and loadContent loads nothing.
    Bundle args = getArguments();
    if (args != null) {
      postUrl = args.getString(POST_URL);
      htmlContent = args.getString(HTML_CONTENT);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = null;
    // Any exception while inflating is caught: the fragment is replaced by the error message and
    // no view is returned, so initWebView never runs.
    try {
      view = inflater.inflate(R.layout.fragment_web, container, false);
      if (view == null) {
        return null;
      }
    } catch (Exception e) {
      Log.e(TAG, "Failed to inflate WebView", e);
      showWebViewError(this);
      return null;
    }

    initWebView(view);

    return view;
  }

  private void initWebView(View view) {
    if (view == null) {
      return;
    }

    webView = (WebView) view.findViewById(R.id.post_web_view);
    final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    final Context appContext = getActivity().getApplicationContext();
    assert appContext != null;
    progressBar.setVisibility(View.INVISIBLE);

    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setDisplayZoomControls(false);

    // The chrome client is kept in a field so the fullscreen listener can be attached to it right
    // after.
    webView.setWebChromeClient(chromeClient = new FullscreenChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        // The bar is shown again whenever a load reports under 100, for example 40 after an
        // earlier page had finished. At exactly 100 it fades out and is removed from layout.
        if (newProgress < 100 && progressBar.getVisibility() != ProgressBar.VISIBLE) {
          progressBar.setVisibility(ProgressBar.VISIBLE);
        }

        progressBar.setProgress(newProgress);
        if (newProgress == 100) {
          progressBar.setAnimation(AnimationUtils.loadAnimation(appContext, android.R.anim.fade_out));
          progressBar.setVisibility(ProgressBar.GONE);

        }
      };

      @Override
      public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        super.onShowCustomView(view, callback);

        // Prevents displaying the progress bar for the fullscreen.
        progressBar.setVisibility(View.GONE);
      }

      @Override
      public void onHideCustomView() {
        super.onHideCustomView();

        // Shows the progress bar again while the page is still loading.
        if (webView != null && webView.getProgress() < 100) {
          progressBar.setVisibility(View.VISIBLE);
        }
      }
    });
    // Uses whatever listener was set before this view was created, which may be null if the setter
    // was never called.
    chromeClient.setFullscreenListener(chromeListener);

    // A client set through setWebViewClient wins. Otherwise a default client is created once and
    // kept for later views; it returns false, so links open inside this WebView.
    webView.setWebViewClient(webViewClient != null ? webViewClient : (webViewClient = new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
      }
    }));

    webView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the back key's down event is handled. When the page history allows, it steps back
        // and consumes the event; otherwise it returns false so the host handles back.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
              webView.goBack();
              return true;
            }
          }
        }
        return false;
      }
    });

    loadContent();
  }

  private void loadContent() {
    // The URL takes precedence and is not loaded again when the WebView already reports it as
    // current. The HTML string is loaded as UTF-8 text/html with a null base URL.
    if (!TextUtils.isEmpty(postUrl) && !postUrl.equals(webView.getUrl())) {
      webView.loadUrl(postUrl);
    } else if (!TextUtils.isEmpty(htmlContent)) {
      webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
    }
  }

  public void setChromeListener(FullscreenChromeClient.FullscreenListener chromeListener) {
    this.chromeListener = chromeListener;
  }

  public void setWebViewClient(WebViewClient webViewClient) {
    this.webViewClient = webViewClient;
  }

  @Override
  public void onDestroyView() {
    // Releases the WebView built for this view; the next onCreateView builds a new one.
    WebViewUtils.destroyWebView(webView);

    super.onDestroyView();
  }
}
