/*
 * Hosts a web-based sign-in page inside a WebView and turns the page's final custom-scheme
 * redirect into an app session. onCreateView builds the start URL from the BUNDLE_URL argument and
 * loads it. LoginWebViewClient watches navigation; when the redirect arrives, it may first load
 * the community's SSO logout page, and then handleLoginRedirect reads the token data from the
 * query. loginWithToken then fetches the user session off the main thread and reports the outcome
 * to LoginTaskFragment. WebChromeHandler drives the progress bar, hosts popup windows, and sends
 * page file pickers through a choice dialog and MediaCaptureFragment, answering the stored
 * filePathCallback in onPickImage. Cookies are flushed at start, on redirect and on teardown when
 * the community's external-authentication behavior asks for it.
 */
package com.garlevio.android.voicestorm.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.dolby.share.R;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.ChoiceDialog;
import com.garlevio.android.voicestorm.ErrorWebViewClient;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.android.voicestorm.activity.BaseFragment;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.MediaCaptureFragment;
import com.garlevio.android.voicestorm.activity.MessageDialog;
import com.garlevio.android.voicestorm.activity.WebFragment;
import com.garlevio.android.voicestorm.customlayouts.ProgressLayout;
import com.garlevio.android.voicestorm.databinding.FragmentWebPageTitleBinding;
import com.garlevio.android.voicestorm.databinding.IncludeWebViewPopupBinding;
import com.garlevio.android.voicestorm.util.ErrorMessages;
import com.garlevio.android.voicestorm.util.ObjectUtils;
import com.garlevio.android.voicestorm.util.WebViewUtils;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.garlevio.dsapi.v1.session.PreferenceStore;
import com.garlevio.dsapi.v1.session.device.DeviceCapabilities;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiUser;

import java.util.Date;

public class WebLoginFragment extends BaseFragment {

    public static final String FRAGMENT_TAG = WebLoginFragment.class.getName() + ".FRAGMENT_TAG";
    /**
     * Bundle key for the page URL that onSaveInstanceState writes and onCreateView reads back.
     */
    private static final String CURRENT_URL_KEY = FRAGMENT_TAG + ".CURRENT_URL";

    /**
     * Kept so that onPageLoaded can dismiss an open timeout dialog once a later load succeeds.
     */
    private AlertDialog timeoutDialog;
    private ProgressLayout progressLayout;
    private ProgressBar progressBar;
    /**
     * Pending answer for a page file chooser; it is set in onShowFileChooser and cleared once
     * onPickImage has answered it.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private WebView webView;
    private WebChromeHandler chromeHandler;
    /**
     * Set when navigation passes through an inlineReturnUrl page; it changes what the next Back
     * press does in the main WebView.
     */
    private boolean addChannelPending;
    private FragmentWebPageTitleBinding binding;

    /**
     * Start URL after onCreateView has stripped any version segment and appended the return
     * parameter; the Back handler rewrites it.
     */
    private String url;

    /**
     * Returns null rather than an empty string, so callers treat an unset and a blank logout URL
     * the same way.
     */
    private String getSsoLogoutUrl() {
        DsApiCommunityInfo communityInfo = DsApiConfig.getInstance().getCommunityInfo();
        if (communityInfo != null && !TextUtils.isEmpty(communityInfo.ssoLogoutUrl)) {
            return communityInfo.ssoLogoutUrl;
        }
        return null;
    }

    /**
     * Plain substring match: the marker counts anywhere in the URL, query values included.
     */
    private boolean isInlineReturnUrl(@NonNull String url) {
        return url.contains("inlineReturnUrl");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes to the Accounts screen instead of back through web history.
                ActivityNavigator.launchWithUpNavigation(getActivity(), ActivityNavigator.Destination.Accounts, null);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View rootView;
        try {
            // If inflation throws, the fragment shows the shared WebView error and returns no
            // view, so nothing below runs.
            rootView = inflater.inflate(R.layout.fragment_web_page_title, container, false);
            if (rootView == null) {
                return null;
            }
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_horizontal);
        } catch (Exception e) {
            Log.e(FRAGMENT_TAG, "Failed to inflate WebView", e);
            WebFragment.showWebViewError(this);
            return null;
        }

        binding = FragmentWebPageTitleBinding.bind(rootView);
        binding.setProgress(VoiceStormApp.getPrimaryColor());

        progressLayout = binding.progressLayout;

        progressLayout.setMessage(getString(R.string.progress_bar_loading));
        progressLayout.showProgress();

        webView = binding.webView;

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Multiple windows plus auto-open let the page's window.open calls reach
        // WebChromeHandler.onCreateWindow, which hosts them as popups.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebChromeClient(chromeHandler = new WebChromeHandler());

        LoginWebViewClient webViewClient = new LoginWebViewClient();
        webView.setWebViewClient(webViewClient);

        // Back is consumed only on key-down and only while the WebView has history; otherwise the
        // listener returns false and the host handles Back.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                        webView.canGoBack()) {
                    if (addChannelPending) {
                        // Instead of going back, reloads the start URL with an add-channel flag.
                        // For example, "...?fromMobile=true&x=1" becomes
                        // "...?fromMobile=true&fromMobileAddChannel=true&x=1". A URL without that
                        // parameter reloads unchanged.
                        webView.loadUrl(url.replaceFirst("fromMobile=true", "fromMobile=true&fromMobileAddChannel=true"));
                        addChannelPending = false;
                    } else {
                        webView.goBack();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        url = getOwnArguments().getString("BUNDLE_URL");
        if (TextUtils.isEmpty(url)) {
            // A missing or empty argument is a caller error and fails fast.
            throw new RuntimeException("Must pass in url with key, BUNDLE_URL");
        }

        // Make sure the URL does not have a version on it
        if (url.contains("/v")) {
            // Removes only the first "/v" followed by digits. For example, ".../v2/login?a=1"
            // becomes ".../login?a=1", while a path like "/view" passes unchanged because the
            // regex needs a digit.
            url = url.replaceFirst("/v\\d+", "");
        }

        // Joined with '&', so the URL is expected to already carry a query string; this is the
        // redirect that shouldOverrideUrlLoading intercepts.
        url += "&returnUrl=voicestorm://";

        // On a fresh start, cookies are flushed before the first load. After recreation, the saved
        // page is reloaded instead, falling back to the start URL when the saved value is empty.
        if (savedInstanceState == null) {
            clearCookiesIfNeeded();
            webView.loadUrl(url);
        } else {
            String currentUrl = savedInstanceState.getString(CURRENT_URL_KEY);
            if (TextUtils.isEmpty(currentUrl)) {
                currentUrl = url;
            }
            webView.loadUrl(currentUrl);
        }

        getHostActivity().tintToolbar();

        // check for square logo for possible display in the ActionBar
        DsApiPrivateMobileCommunityInfo pmci = DsApiConfig.getInstance().getPrivateMobileCommunityInfo();
        if (pmci != null && !TextUtils.isEmpty(pmci.squareLogoUrl)) {
            final ImageView logo = getBinding().headerLogo;
            logo.setVisibility(View.VISIBLE);
            // A target width of 0 lets Picasso keep the aspect ratio while fitting the logo's
            // maximum height.
            Picasso.with(getContext()).load(pmci.squareLogoUrl).resize(0, logo.getMaxHeight()).into(logo);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // An empty string is written when there is no WebView; onCreateView treats that as "start
        // over".
        outState.putString(CURRENT_URL_KEY, (webView != null ? webView.getUrl() : ""));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // The Up button shows only when no custom app domain is set and at least one account
            // is already stored, so there is an Accounts screen to return to.
            boolean showUpButton = DeviceCapabilities.getCustomAppDomain() == null && PreferenceStore.getAccountCount(getContext()) > 0;
            actionBar.setDisplayHomeAsUpEnabled(showUpButton);
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView is torn down before the cookie flush, so a configured flush also runs
        // whenever the view goes away.
        WebViewUtils.destroyWebView(webView);
        super.onDestroyView();
        clearCookiesIfNeeded();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the header logo that onCreateView may have shown through the same binding.
        getBinding().headerLogo.setVisibility(View.GONE);
    }


    @CallbackKeep
    public void onChooseImage(View view) {
        // The choice IDs 4 and 5 must match the cases in onPickImageBranch; the callback is named
        // by the string "onPickImageBranch".
        ChoiceDialog.create()
                .addChoice(R.drawable.ic_image, R.string.pick_image_choose_image, 4)
                .addChoice(R.drawable.ic_camera, R.string.pick_image_take_photo, 5)
                .setCallback(createCallback("onPickImageBranch"))
                .show(getFragmentManager());
    }

    @CallbackKeep
    private void onPickImageBranch(int selectedBranch) {
        MediaCaptureFragment mediaCaptureFragment = MediaCaptureFragment.getOrCreate(getFragmentManager());
        FragmentCallback callback = createCallback("onPickImage");

        switch (selectedBranch) {
            case 4:
                mediaCaptureFragment.pickImage(callback);
                break;
            case 5:
                mediaCaptureFragment.captureImage(callback);
                break;
            default:
                // An unknown branch starts no capture, so any pending file chooser stays
                // unanswered here.
                Log.e(FRAGMENT_TAG, "onPickImage: unknown branch ID: " + selectedBranch);
                break;
        }
    }

    @CallbackKeep
    private void onPickImage(int resultCode, Uri image) {
        // Only RESULT_OK delivers an image; any other outcome answers the chooser with null. An OK
        // result without an image shows an error dialog instead.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (image != null) {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(new Uri[]{image});
                        filePathCallback = null;
                    }
                } else {
                    MessageDialog.showErrorDialog(getActivity(),
                            ErrorMessages.getResourceMessage(getContext(), R.string.error_load_image), true);
                }
                break;
        }
        // Runs after every branch, so a chooser that was not given an image is answered with null,
        // which cancels the request. This leaves the WebView free to open another chooser.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    private void clearCookiesIfNeeded() {
        DsApiConfig dsApiConfig = DsApiConfig.getInstance();
        if (dsApiConfig != null) {
            DsApiPrivateMobileCommunityInfo pmci = dsApiConfig.getPrivateMobileCommunityInfo();
            if (pmci != null) {
                // Only the FlushCookies behavior clears cookies; a missing config or community
                // info leaves them untouched.
                if (pmci.getExternalAuthenticationBehavior() == DsApiEnums.ExternalAuthenticationBehaviorEnum.FlushCookies) {
                    WebViewUtils.clearCookies();
                }
            }
        }
    }

    /**
     * Intercepts the voicestorm:// login redirect and reports load errors and timeouts.
     */
    private class LoginWebViewClient extends ErrorWebViewClient implements ErrorWebViewClient.PageCallback {
        /**
         * pendingUrl holds the intercepted login redirect while the SSO logout page loads, and
         * redirectUrl holds that logout URL; onPageFinished uses both, then clears them.
         */
        String pendingUrl;
        String redirectUrl;

        private LoginWebViewClient() {
            // Registers itself to receive the page timeout and page-loaded callbacks declared
            // below.
            setCallback(this);
        }

        @TargetApi(21)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload forwards to the string version, so both WebView API paths
            // share one decision.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean urlHandled;

            if (url.startsWith("voicestorm://")) {
                // The WebView is hidden once the redirect is caught, so the logout page that may
                // load next is never shown.
                webView.setVisibility(View.GONE);
                progressLayout.hideProgress();
                redirectUrl = getSsoLogoutUrl();
                if (!TextUtils.isEmpty(redirectUrl)) {
                    // Log out of SSO first; the login redirect is handled once that page finishes
                    webView.loadUrl(redirectUrl);
                    pendingUrl = url;
                } else {
                    handleLoginRedirect(url);
                }

                urlHandled = true;
            } else {
                if (isInlineReturnUrl(url)) {
                    addChannelPending = true;
                }
                // Non-redirect URLs fall through to the error-reporting base client, which decides
                // whether to override.
                boolean result = super.shouldOverrideUrlLoading(view, url);
                urlHandled = result;
            }

            return urlHandled;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Matches on the original URL, so the logout page still counts after server-side
            // redirects. The login redirect is handled once, and then both fields are reset.
            if (redirectUrl != null && ObjectUtils.areEqual(view.getOriginalUrl(), redirectUrl)) {
                handleLoginRedirect(pendingUrl);
                redirectUrl = pendingUrl = null;
            }
        }

        @Override
        public void onWebError(WebView view, WebErrorInfo webErrorInfo) {
            super.onWebError(view, webErrorInfo);
            progressLayout.hideProgress();
            // Only SSL failures escalate to the login error screen, with the primary SSL error
            // code in the message; other errors just stop the spinner.
            if (webErrorInfo != null && webErrorInfo.sslError != null) {
                LoginTaskFragment.obtain(getFragmentManager()).showErrorScreen(
                        BundleBuilder.of("BUNDLE_ERROR",
                                getString(R.string.error_webview_ssl_error, String.valueOf(webErrorInfo.sslError.getPrimaryError()))).build());
            }
        }

        @Override
        public void onPageTimeout(final String url) {
            Context context = getContext();
            // Skipped when the fragment is detached, since the dialog needs a context.
            if (context != null) {
                timeoutDialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                        .setMessage(getString(R.string.error_webview_request_timeout_error))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Try loading again with a longer timeout.
                                scaleTimeout(2F);
                                webView.loadUrl(url);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();
            }
        }

        @Override
        public void onPageLoaded(String url) {
            // Dismisses only while the fragment is still attached to an activity.
            if (timeoutDialog != null && getActivity() != null) {
                timeoutDialog.dismiss();
            }
        }
    }

    public void loginWithToken(final String token, final Date expiration, final String refreshToken, final String deviceId) {
        // Uses the application context, so the background work does not depend on the fragment's
        // own context.
        final Context context = VoiceStormApp.getInstance();
        new AsyncTask<Void, Void, DsApiResponse<DsApiUser>>() {
            @Override
            protected void onPostExecute(DsApiResponse<DsApiUser> result) {
                handleResult(result);
            }

            @Override
            protected DsApiResponse<DsApiUser> doInBackground(Void... params) {
                return fetchUser(params);
            }

            protected DsApiResponse<DsApiUser> fetchUser(Void... params) {
                Date now = new Date();
                // An already expired token short-circuits to a local access_token_expired error
                // without a network call. For example, an expiration one minute in the past yields
                // that error immediately.
                DsApiResponse<DsApiUser> result = expiration.before(now) ? new DsApiResponse<DsApiUser>(new DsApiError("access_token_expired")) : DsApiHelper.fetchUserSession(context, token, expiration, refreshToken, deviceId);
                return result;
            }

            protected void handleResult(DsApiResponse<DsApiUser> result) {
                if (ApiResponses.isSuccessful(result)) {
                    // On success, the flow is handed back to LoginTaskFragment and the WebView
                    // contents are cleared.
                    LoginTaskFragment.obtain(getFragmentManager()).onLoginFinished();
                    WebViewUtils.clearWebView(webView);
                } else {
                    ApiResponses.logError("onWebLoginComplete", "UserResponse", result);
                    // Shared API error handling runs first; only when it returns false does the
                    // generic account error appear, using the email from the arguments.
                    if (!handleApiError(false, null, null, new DsApiError[]{result.error})) {
                        LoginTaskFragment.obtain(getFragmentManager()).showError(getOwnArguments().getString("BUNDLE_EMAIL"),
                                R.string.login_user_account_error_default, result.error);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void handleLoginRedirect(String url) {
        clearCookiesIfNeeded();
        // Convert the redirect URL to an http URL so the URI will correctly parse the query parameters.
        Uri uri = Uri.parse(url.replace("voicestorm://", "http://redirect.example/"));
        String refreshToken = uri.getQueryParameter("refreshToken");
        String expiration = uri.getQueryParameter("expiration");
        String deviceId = uri.getQueryParameter("deviceId");
        String token = uri.getQueryParameter("token");
        // Token and expiration are required; refreshToken and deviceId may be absent and are
        // passed on as null.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expiration)) {
            loginWithToken(token, ApiResponses.parseDate(expiration), refreshToken, deviceId);
        } else {
            Log.i(FRAGMENT_TAG, "Web login failed with insufficient data.");
            LoginTaskFragment.obtain(getFragmentManager()).showError(getOwnArguments().getString("BUNDLE_EMAIL"),
                    R.string.login_user_account_error_insufficient_login_data);
        }
    }

    private class WebChromeHandler extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Any earlier unanswered callback is replaced; returning true tells the WebView that
            // the app will answer this one.
            WebLoginFragment.this.filePathCallback = filePathCallback;
            onChooseImage(webView);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);

            // Popups share this chrome client, so their progress drives the same bar. The bar is
            // shown for any value under 100.
            if (progress < 100 && progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
            if (progress == 100) {
                if (getContext() != null) {
                    Animation animIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
                    progressBar.setAnimation(animIn);
                }
                // At 100, the bar fades out and hides, and the full-screen loading layout is
                // dismissed as well.
                progressBar.setVisibility(View.INVISIBLE);

                progressLayout.hideProgress();
            }
        }

        @Override
        public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            boolean result = false;
            // Only the main WebView may open popups; requests from any other view return false and
            // no window is created.
            if (view.getId() == binding.webView.getId()) {
                final IncludeWebViewPopupBinding popup = IncludeWebViewPopupBinding.inflate(LayoutInflater.from(getContext()), binding.progressLayout, false);
                popup.closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closePopup(popup);
                    }
                });

                popup.webView.setWebViewClient(new WebViewClient());
                popup.webView.getSettings().setJavaScriptEnabled(true);
                popup.webView.getSettings().setDomStorageEnabled(true);
                popup.webView.setWebChromeClient(this);
                // The tag holds the popup binding, so onCloseWindow can find and close it from the
                // WebView alone.
                popup.webView.setTag(popup);
                popup.webView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent event) {
                        boolean result = false;
                        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            if (popup.webView.canGoBack()) {
                                popup.webView.goBack();
                                result = true;
                            } else if (popup.getRoot().getVisibility() == View.VISIBLE) {
                                closePopup(popup);
                                result = true;
                            }
                        }
                        return result;
                    }
                });

                binding.progressLayout.addView(popup.getRoot());
                // Handing the new WebView through the transport and sending the message completes
                // window creation for the opener page.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(popup.webView);
                resultMsg.sendToTarget();
                result = true;
            }
            return result;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            // Only popup WebViews, identified by their layout ID, are closed here; a close request
            // from the main WebView is ignored.
            switch (window.getId()) {
                case R.id.web_view_popup_webview:
                    IncludeWebViewPopupBinding binding = (IncludeWebViewPopupBinding) window.getTag();
                    closePopup(binding);
                    break;
            }
        }

        private void closePopup(IncludeWebViewPopupBinding binding) {
            // Removes the popup from the layout, hides it, and destroys its WebView; the hidden
            // state keeps the popup's Back handler from closing it twice.
            WebLoginFragment.this.binding.progressLayout.removeView(binding.getRoot());
            binding.getRoot().setVisibility(View.GONE);
            binding.webView.destroy();
        }
    }
}
