package com.garlevio.android.voicestorm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlevio.android.voicestorm.activity.ActivityNavigator;
import com.garlevio.dsapi.v1.ApiCalls;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.SphereApi;
import com.garlevio.dsapi.v1.session.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiPost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.DsApiStandInServer;

/**
 * Test setup shared by the screen tests: the stand-in server, a user logged in through its web
 * log-in form with the session set up by DsApiHelper as after the app's log-in, and screens
 * started as ActivityNavigator starts them.
 */
public final class LoggedInSession {
    private static DsApiStandInServer server;

    private LoggedInSession() {
    }

    public static void startServer() throws IOException {
        server = new DsApiStandInServer(0);
        System.setProperty("dsapi.directoryUrl", server.getDirectoryUrl());
    }

    public static void stopServer() {
        server.stop();
        System.clearProperty("dsapi.directoryUrl");
    }

    public static void logIn(String email, String password) throws IOException {
        DataStore.clear(); // as the log-in screen does before a new session
        DsApiSession.getInstance().clear();
        DsApiConfig.getInstance().clear();
        DsApiConfig.getInstance().setHostName(SphereApi.getByEmailDomain(email).result.hostName);
        HttpURLConnection connection = (HttpURLConnection) new URL(
                DsApiConfig.getInstance().getBaseUrl() + "/Auth/LogIn").openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("username=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        Uri redirect = Uri.parse(connection.getHeaderField("Location").replace("voicestorm://", "http://redirect.example/"));
        connection.disconnect();
        DsApiHelper.fetchUserSession(RuntimeEnvironment.getApplication(), redirect.getQueryParameter("token"),
                ApiResponses.parseDate(redirect.getQueryParameter("expiration")),
                redirect.getQueryParameter("refreshToken"), redirect.getQueryParameter("deviceId"));
    }

    /** Loads a post into DataStore as the feed does before a post screen opens. */
    public static DsApiPost storePost(String postId) {
        DataStore.storePosts(ApiCalls.getPosts(Collections.singletonList(postId), 209, null).result.posts);
        return DataStore.getPost(postId);
    }

    /** Starts the destination's screen with the extras its callers pass. */
    public static <T extends Activity> T start(ActivityNavigator.Destination destination, Bundle extras) {
        return start(ActivityNavigator.createIntent(RuntimeEnvironment.getApplication(), destination, extras, 0));
    }

    /** Starts the screen that the given screen asked to start last. */
    public static <T extends Activity> T startNext(Activity from) {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Starts a screen that its callers start by class, not through ActivityNavigator. */
    public static <T extends Activity> T start(Class<T> screen, Bundle extras) {
        return start(new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first view under root, depth first, that matches. */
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

    public static View findText(Activity screen, String text) {
        return findText(screen.getWindow().getDecorView(), text);
    }

    public static View findText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** Runs the main looper while the screen's background jobs finish, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
