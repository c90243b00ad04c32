/*
 * Wraps one custom tabs connection. connect binds to a browser's service, and once it connects,
 * the helper warms the browser and opens a session whose TabCallback turns navigation events into
 * BrowserCallbacks calls. newBuilder uses that session when there is one, so only tabs built from
 * it report events. openTab resets pageLoaded, which TabCallback reads when the tab is hidden to
 * tell a finished flow from a dismissed one.
 */
package com.garlevio.android.voicestorm.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;

/**
 * Opens pages in a browser's custom tab and reports the tab's progress to the callbacks. connect
 * binds to a browser that offers custom tabs; it returns false when there is none.
 */
public class CustomTabsHelper {
    public interface BrowserCallbacks {
        void applyLocale();

        void onPageStarted();

        void onPageFinished();

        // The tab was closed after a page had loaded, so the sign-in flow has run.
        void onAuthCompleted();

        // The tab was closed before any page had loaded.
        void onDismissed();

        void onRetry();
    }

    private final BrowserCallbacks callbacks;
    private CustomTabsSession session;
    private CustomTabsServiceConnection connection;
    /**
     * Cleared by openTab and set by the first finished navigation.
     */
    private boolean pageLoaded;

    public CustomTabsHelper(BrowserCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public boolean connect(Context context) {
        String packageName = CustomTabsClient.getPackageName(context, null);
        // Null means no browser offering custom tabs was found, so nothing is bound.
        if (packageName == null) {
            return false;
        }
        connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                // The session appears only when the service connects after binding; newBuilder
                // called before then gives a builder without it.
                client.warmup(0);
                session = client.newSession(new TabCallback());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                session = null;
            }
        };
        if (!CustomTabsClient.bindCustomTabsService(context, packageName, connection)) {
            // A failed bind leaves connection null, so isAvailable reports false.
            connection = null;
            return false;
        }
        return true;
    }

    /**
     * True once connected to a browser's custom tabs service.
     */
    public boolean isAvailable() {
        return connection != null;
    }

    public void disconnect(Context context) {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
            session = null;
        }
    }

    public CustomTabsIntent.Builder newBuilder() {
        return session != null ? new CustomTabsIntent.Builder(session) : new CustomTabsIntent.Builder();
    }

    public void openTab(Activity activity, CustomTabsIntent intent, String url) {
        // Cleared before launch, so a later TAB_HIDDEN is judged only by loads in this tab.
        pageLoaded = false;
        callbacks.applyLocale();
        intent.launchUrl(activity, Uri.parse(url));
    }

    private class TabCallback extends CustomTabsCallback {
        @Override
        public void onNavigationEvent(int navigationEvent, Bundle extras) {
            switch (navigationEvent) {
                case NAVIGATION_STARTED:
                    callbacks.onPageStarted();
                    break;
                case NAVIGATION_FINISHED:
                    pageLoaded = true;
                    callbacks.onPageFinished();
                    break;
                case NAVIGATION_FAILED:
                    // A failed load doesn't set pageLoaded, so closing the tab afterwards gives
                    // onDismissed unless an earlier load finished.
                    callbacks.onRetry();
                    break;
                case TAB_HIDDEN:
                    // A single finished load is enough for onAuthCompleted.
                    if (pageLoaded) {
                        callbacks.onAuthCompleted();
                    } else {
                        callbacks.onDismissed();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
