package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertTrue;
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
import com.garlevio.android.voicestorm.login.LoginTaskFragment;
import com.garlevio.dsapi.v1.ApiResponses;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.SphereApi;
import com.garlevio.dsapi.v1.session.DsApiHelper;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.DsApiStandInServer;

/**
 * Test setup shared by the screen tests: the stand-in server, and a session logged in on it the
 * way the log-in screen leaves it (web log-in form, then the session fetch and the data store).
 */
public final class SignedIn {
    private static DsApiStandInServer server;

    private SignedIn() {
    }

    public static void startServer() throws IOException {
        server = new DsApiStandInServer(0);
        System.setProperty("dsapi.directoryUrl", server.getDirectoryUrl());
    }

    public static void stopServer() {
        server.stop();
        System.clearProperty("dsapi.directoryUrl");
    }

    /** Logs in as the user named by the email's first part ("ann" is the manager). */
    public static void as(String name) throws IOException {
        String email = name + "@northwind.example";
        DsApiHelper.reset(VoiceStormApp.getInstance());
        DataStore.clear();
        LoginTaskFragment.cacheSphere(SphereApi.getByEmailDomain(email).result);
        HttpURLConnection connection = (HttpURLConnection) new URL(
                DsApiConfig.getInstance().getBaseUrl() + "/Auth/LogIn").openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("username=" + email + "&password=" + name + "-pass").getBytes(StandardCharsets.UTF_8));
        }
        Uri redirect = Uri.parse(connection.getHeaderField("Location").replace("voicestorm://", "http://redirect.example/"));
        connection.disconnect();
        assertTrue(ApiResponses.isSuccessful(DsApiHelper.fetchUserSession(VoiceStormApp.getInstance(),
                redirect.getQueryParameter("token"), ApiResponses.parseDate(redirect.getQueryParameter("expiration")),
                redirect.getQueryParameter("refreshToken"), redirect.getQueryParameter("deviceId"))));
        DataStore.saveSession(DsApiSession.getInstance());
    }

    /** Starts the destination's screen as ActivityNavigator does, with the extras its callers pass. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(ActivityNavigator.Destination destination, Bundle extras) throws ClassNotFoundException {
        Intent intent = ActivityNavigator.createIntent(VoiceStormApp.getInstance(), destination, extras, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /**
     * Runs the main looper, its clock going on with the time that passes, until the condition holds
     * (background jobs post their results to it).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The first view on the screen that shows the text. */
    public static View withText(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** All text the screen shows (in views with a size), for checking what a user sees. */
    public static String textOf(Activity screen) {
        StringBuilder text = new StringBuilder();
        appendText(screen.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void appendText(View view, StringBuilder text) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
