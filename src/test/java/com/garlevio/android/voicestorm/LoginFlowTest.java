package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.MainActivity;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.android.voicestorm.login.LoginActivity;
import com.garlevio.android.voicestorm.login.WebLoginFragment;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.DsApiStandInServer;

/**
 * The app's path from its launcher: a fresh install logs in with a seeded user's email and
 * password and lands on the home feed; started again, it goes straight home.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private static DsApiStandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new DsApiStandInServer(0);
        System.setProperty("dsapi.directoryUrl", server.getDirectoryUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("dsapi.directoryUrl");
    }

    @Test
    public void logsInShowsTheFeedAndStartsAgainAtHome() throws Exception {
        Activity login = next(start());
        assertEquals(LoginActivity.class, login.getClass());

        assertNotNull(logIn((FragmentActivity) login, "bob@northwind.example", "bob-pass"));
        Activity main = next(login);
        assertEquals(MainActivity.class, main.getClass());
        Activity home = next(main);
        assertEquals(HomeActivity.class, home.getClass());
        // the feed opens on the first category, News, and shows its posts
        waitForTexts(home, "Welcome to Northwind", "Quarterly results");

        // a new process keeps only what was stored
        DsApiSession.getInstance().clear();
        DsApiConfig.getInstance().clear();
        DataStore.clear();
        assertEquals(HomeActivity.class, next(start()).getClass());
    }

    /** The launcher's start of MainActivity. */
    static Activity start() {
        return launch(Intent.makeMainActivity(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class)));
    }

    /** Waits for the activity to start the next one, ends it when it finished, and starts the next. */
    static Activity next(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        ActivityController<?> controller = CONTROLLERS.get(activity);
        if (activity.isFinishing()) {
            controller.pause().stop().destroy();
        }
        return launch(started[0]);
    }

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<?> controller = Robolectric.buildActivity(type, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Types the email, clicks Next, and does the web view's part of the web log-in page: posts the
     * form and hands the redirect to the page's own WebViewClient. Returns the redirect, or null
     * when the page refused the password.
     */
    static String logIn(FragmentActivity login, String email, String password) throws IOException {
        View screen = login.getWindow().getDecorView();
        ((EditText) find(screen, EditText.class::isInstance)).setText(email);
        String next = login.getString(R.string.broadcast_compose_next);
        find(screen, view -> view instanceof TextView && next.contentEquals(((TextView) view).getText())).performClick();
        WebLoginFragment[] web = new WebLoginFragment[1];
        waitFor(() -> (web[0] = (WebLoginFragment) login.getSupportFragmentManager()
                .findFragmentByTag(WebLoginFragment.FRAGMENT_TAG)) != null && web[0].getView() != null);
        WebView webView = (WebView) find(web[0].getView(), WebView.class::isInstance);
        String page = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("username=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")
                    + "&returnUrl=" + URLEncoder.encode(Uri.parse(page).getQueryParameter("returnUrl"), "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        String redirect = connection.getHeaderField("Location");
        connection.disconnect();
        if (redirect != null) {
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        }
        return redirect;
    }

    /**
     * The visible texts of the activity's views, once they hold the given ones and have stayed the
     * same for half a second.
     */
    static List<String> waitForTexts(Activity activity, String... expected) {
        List<String> texts = new ArrayList<>();
        long[] changed = {0};
        try {
            waitFor(() -> {
                List<String> now = new ArrayList<>();
                collectTexts(activity.getWindow().getDecorView(), now);
                if (!now.equals(texts)) {
                    texts.clear();
                    texts.addAll(now);
                    changed[0] = System.currentTimeMillis();
                }
                return texts.containsAll(List.of(expected)) && System.currentTimeMillis() - changed[0] > 500;
            });
        } catch (AssertionError e) {
            throw new AssertionError("the screen shows " + texts, e);
        }
        return texts;
    }

    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper, its clock going on with the real one so that frames are drawn, while
     * jobs and tasks work on their own threads; for ten seconds at most.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
