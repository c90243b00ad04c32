/*
 * Tracks page loads in a WebView so callers learn when a page finished or took too long. It also
 * funnels SSL, HTTP and resource errors into one overridable hook, onWebError. lastUrl is the
 * shared state. onPageStarted sets it and schedules PageTimeoutTask for a new URL, and
 * onPageFinished for that URL reports onPageLoaded and clears it. The timeout task only fires
 * onPageTimeout if lastUrl is still set when it runs.
 */
package com.garlevio.android.voicestorm;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlevio.android.voicestorm.util.ObjectUtils;

public class ErrorWebViewClient extends WebViewClient {

    /**
     * Measured in milliseconds. The compound assignment in scaleTimeout truncates the float
     * product back to an int. For example, 15000 scaled by 1.5 gives 22500, and 15000 scaled by
     * 0.33 gives 4950. Each call scales the current value, so repeated calls compound.
     */
    private int timeoutMillis = 15000;

    /**
     * A Handler made with no arguments is bound to the looper of the thread that constructs this
     * client.
     */
    private Handler handler = new Handler();
    private Runnable timeoutTask = new PageTimeoutTask();
    /**
     * Holds the URL whose load is pending. It is null after a matching finish, and that null is
     * what makes a pending timeout run do nothing.
     */
    private String lastUrl;
    private PageCallback callback;

    public void setCallback(PageCallback callback) {
        this.callback = callback;
    }

    public void scaleTimeout(float factor) {
        timeoutMillis *= factor;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // A repeated start for the same URL neither restarts the timer nor moves lastUrl. A new
        // URL cancels the earlier timeout before scheduling its own.
        if (!ObjectUtils.areEqual((Object) lastUrl, (Object) url)) {
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, timeoutMillis);
            lastUrl = url;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A finish for any URL other than the pending one is ignored. The scheduled timeout is not
        // removed here, but it finds lastUrl null and stays silent.
        if (ObjectUtils.areEqual((Object) lastUrl, (Object) url)) {
            if (callback != null) {
                callback.onPageLoaded(lastUrl);
            }
            lastUrl = null;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        WebErrorInfo info = new WebErrorInfo();
        info.sslError = error;
        onWebError(view, info);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Drops errors for sub-resources and for requests that fail this path comparison. The
        // older overload below reports every error it receives.
        if (request.isForMainFrame() && ObjectUtils.areEqual((Object) request.getUrl().getPath(), (Object) view.getOriginalUrl())) {
            WebErrorInfo info = new WebErrorInfo();
            info.request = request;
            info.errorCode = error.getErrorCode();
            info.description = error.getDescription();
            onWebError(view, info);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Reports every HTTP error response, sub-resource requests included, with the request and
        // response both filled in.
        super.onReceivedHttpError(view, request, errorResponse);
        WebErrorInfo info = new WebErrorInfo();
        info.response = errorResponse;
        info.request = request;
        onWebError(view, info);
    }

    /**
     * This is the only error callback platforms before Marshmallow use. Its WebErrorInfo carries
     * just the code and description, with request left null.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        WebErrorInfo info = new WebErrorInfo();
        info.description = description;
        info.errorCode = errorCode;
        onWebError(view, info);
    }

    /**
     * Each WebErrorInfo fills only the fields for its kind of error. The rest stay null or 0, so
     * overrides must check which ones are set.
     */
    public void onWebError(WebView view, WebErrorInfo info) {
    }

    public static class WebErrorInfo {
        /**
         * Protected, so instances come only from this package or from subclasses.
         */
        protected WebErrorInfo() {}

        public SslError sslError;
        public WebResourceRequest request;
        public WebResourceResponse response;
        public CharSequence description;
        public int errorCode;
    }

    public interface PageCallback {
        void onPageTimeout(String url);

        void onPageLoaded(String url);
    }

    /**
     * Runs timeoutMillis after a new URL starts and reports it only if no matching onPageFinished
     * has cleared lastUrl in the meantime.
     */
    private class PageTimeoutTask implements Runnable {
        @Override
        public void run() {
            if (lastUrl != null) {
                if (callback != null) {
                    callback.onPageTimeout(lastUrl);
                }
            }
        }
    }

}
