package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.activity.MainActivity;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.android.voicestorm.login.LoginTaskFragment;
import com.garlevio.android.voicestorm.login.WebLoginFragment;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.SphereApi;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.garlevio.dsapi.v1.session.PreferenceStore;

import org.robolectric.Robolectric;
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
 * Test setup shared by the tests: the stand-in server, its web log-in form, a session set up as
 * the log-in screen leaves it, screens started as the app starts them, and bounded waits while
 * jobs and tasks work on their own threads.
 */
public final class LoggedInSession {
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();
    private static DsApiStandInServer server;

    private LoggedInSession() {
    }

    /** Starts the stand-in server and points the app's directory look-up at it. */
    public static DsApiStandInServer startServer() throws IOException {
        server = new DsApiStandInServer(0);
        System.setProperty("dsapi.directoryUrl", server.getDirectoryUrl());
        return server;
    }

    public static void stopServer() {
        server.stop();
        System.clearProperty("dsapi.directoryUrl");
        CONTROLLERS.clear();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Posts the web log-in form at the page's address with the page's return URL, as the log-in
     * screen's web view does. Returns the redirect, or null when the page refused the password.
     */
    public static String postLogInForm(String page, String email, String password) throws IOException {
        String returnUrl = Uri.parse(page).getQueryParameter("returnUrl");
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("username=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")
                    + (returnUrl != null ? "&returnUrl=" + URLEncoder.encode(returnUrl, "UTF-8") : ""))
                    .getBytes(StandardCharsets.UTF_8));
        }
        String redirect = connection.getHeaderField("Location");
        connection.disconnect();
        return redirect;
    }

    /** Posts the community's log-in form; its voicestorm:// redirect as WebLoginFragment parses it, or null. */
    public static Uri webLogIn(String email, String password) throws IOException {
        String redirect = postLogInForm(DsApiConfig.getInstance().getBaseUrl() + "/Auth/LogIn", email, password);
        return redirect == null ? null : Uri.parse(redirect.replace("voicestorm://", "http://redirect.example/"));
    }

    /** Forgets the session and caches the email's community, as the log-in screen does first. */
    public static void findCommunity(String email) {
        DsApiHelper.reset(app());
        DataStore.clear();
        LoginTaskFragment.cacheSphere(SphereApi.getByEmailDomain(email).result);
    }

    /**
     * Logs in as the seeded user named by the email's first part ("ann" is the manager), or by a
     * whole email of another seeded community, and sets up the session as the log-in screen leaves
     * it: the session fetch, then the data store.
     */
    public static void as(String name) throws IOException {
        String email = name.contains("@") ? name : name + "@northwind.example";
        findCommunity(email);
        Uri redirect = webLogIn(email, email.substring(0, email.indexOf('@')) + "-pass");
        assertTrue(ApiResponses.isSuccessful(DsApiHelper.fetchUserSession(app(), redirect.getQueryParameter("token"),
                ApiResponses.parseDate(redirect.getQueryParameter("expiration")),
                redirect.getQueryParameter("refreshToken"), redirect.getQueryParameter("deviceId"))));
        DataStore.saveSession(DsApiSession.getInstance());
    }

    /**
     * On the log-in screen: types the email, clicks Next, and does the web view's part of the web
     * log-in page: posts the form and hands the redirect to the page's own WebViewClient. Returns
     * the redirect, or null when the page refused the password.
     */
    public static String logIn(FragmentActivity login, String email, String password) throws IOException {
        View screen = login.getWindow().getDecorView();
        ((EditText) find(screen, EditText.class::isInstance)).setText(email);
        tap(findText(screen, login.getString(R.string.broadcast_compose_next)));
        WebLoginFragment[] web = new WebLoginFragment[1];
        await(() -> (web[0] = (WebLoginFragment) login.getSupportFragmentManager()
                .findFragmentByTag(WebLoginFragment.FRAGMENT_TAG)) != null && web[0].getView() != null);
        WebView webView = (WebView) find(web[0].getView(), WebView.class::isInstance);
        String redirect = postLogInForm(shadowOf(webView).getLastLoadedUrl(), email, password);
        if (redirect != null) {
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        }
        return redirect;
    }

    /** The launcher's start of MainActivity, onboarding done, as the app records it once its pages are through. */
    public static Activity launcher() {
        PreferenceStore.setOnboardingDone(app());
        return firstLaunch();
    }

    /** The launcher's start of MainActivity on a fresh install, before onboarding. */
    public static Activity firstLaunch() {
        return start(Intent.makeMainActivity(new ComponentName(app(), MainActivity.class)));
    }

    /** Another app's share of the text, onboarding done, delivered to the screen whose intent filter takes it. */
    public static Activity share(String text) {
        PreferenceStore.setOnboardingDone(app());
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setPackage(app().getPackageName());
        return start(send.setClassName(app(), app().getPackageManager().resolveActivity(send, 0).activityInfo.name));
    }

    /** A new process: it keeps only what was stored. */
    public static void restart() {
        DsApiSession.getInstance().clear();
        DsApiConfig.getInstance().clear();
        DataStore.clear();
    }

    /** A new process that brings the screen back from its saved state, as Android does on the way back to the app. */
    public static <T extends Activity> T restartAt(Activity screen) {
        Bundle saved = new Bundle();
        CONTROLLERS.remove(screen).pause().saveInstanceState(saved).stop().destroy();
        restart();
        return start(screen.getIntent(), saved);
    }

    /** Logs in as the seeded user and starts the app as its launcher does: the home screen. */
    public static HomeActivity home(String name) throws IOException {
        as(name);
        return next(launcher());
    }

    /** Picks the item of the screen's toolbar menu, as a user does from its overflow; it must show. */
    public static void pickMenuItem(Activity screen, int itemId) {
        Menu menu = ((Toolbar) screen.findViewById(R.id.activity_toolbar)).getMenu();
        assertTrue("menu item shows", menu.findItem(itemId).isVisible());
        menu.performIdentifierAction(itemId, 0);
    }

    /** Waits for the screen to start the next one, ends it when it finished, and starts the next. */
    public static <T extends Activity> T next(Activity screen) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        if (screen.isFinishing()) {
            CONTROLLERS.get(screen).pause().stop().destroy();
        }
        return start(started[0]);
    }

    /**
     * Waits for the screen to finish, ends it and hands its result to the screen that started it,
     * which goes through a pause and a resume, as when it comes back to the front.
     */
    public static void returnTo(Activity caller, Activity finished) {
        await(finished::isFinishing);
        CONTROLLERS.remove(finished).pause().stop().destroy();
        CONTROLLERS.get(caller).pause();
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        CONTROLLERS.get(caller).resume();
    }

    private static <T extends Activity> T start(Intent intent) {
        return start(intent, null);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent, Bundle saved) {
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> built = Robolectric.buildActivity(screen, intent);
            ActivityController<T> controller = saved == null ? built.setup() : built.setup(saved);
            CONTROLLERS.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper, its clock going on with the real one so that frames are drawn and
     * delayed posts run, until the condition holds; for ten seconds at most.
     */
    public static void await(BooleanSupplier condition) {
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

    /**
     * The screen's texts, once they hold the given ones and have stayed the same for half a second.
     */
    public static List<String> waitForTexts(Activity screen, String... expected) {
        List<String> texts = new ArrayList<>();
        long[] changed = {0};
        try {
            await(() -> {
                List<String> now = texts(screen);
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

    /** The texts that the screen shows in views with a size, depth first: what a user sees. */
    public static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        collectTexts(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The screen's texts, one a line. */
    public static String textOf(Activity screen) {
        return String.join("\n", texts(screen));
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The first view under root, depth first, that matches, or null. */
    public static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view on the screen whose text is the given one, or null. */
    public static View findText(Activity screen, String text) {
        return findText(screen.getWindow().getDecorView(), text);
    }

    public static View findText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** Clicks the view as a user does: it must show and have a size; in a list's row that takes no click, the list's item click. */
    public static void tap(View view) {
        assertTrue("shows with a size", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        View row = view;
        while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (!row.isClickable() && row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /** The list row that holds the view. */
    public static View row(View view) {
        return view.getParent() instanceof RecyclerView ? view : row((View) view.getParent());
    }
}
