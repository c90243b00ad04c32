/*
 * Walks the log-in path with real HTTP calls: a community lookup by email domain through
 * SphereApi, a POST of the form to /Auth/LogIn, then ApiCalls authorized by the redirect's token.
 * The server is shared by the class. Before each test the session and config singletons are
 * cleared, so no host or token carries over between tests. postLogInForm does the web view's work
 * and hands back the redirect, and the tests read the token and expiration from it.
 */
package com.garlevio.dsapi.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.garlevio.android.voicestorm.LoggedInSession;
import com.garlevio.dsapi.v1.type.DsApiAuthGetSphere;
import com.garlevio.dsapi.v1.type.DsApiUser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import stubserver.DsApiStandInServer;

/**
 * The log-in path against the stand-in server: directory look-up, the web log-in form's redirect,
 * and the session fetched with its token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StandInServerLoginTest {

    /**
     * Kept so tests can compare against getDirectoryUrl and call expireToken.
     */
    private static DsApiStandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = LoggedInSession.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LoggedInSession.stopServer();
    }

    @Before
    public void resetClient() {
        // Every test sets the host and token it needs itself, starting from this cleared state.
        DsApiSession.getInstance().clear();
        DsApiConfig.getInstance().clear();
    }

    @Test
    public void findsCommunityByEmailDomain() {
        DsApiResponse<DsApiAuthGetSphere> found = SphereApi.getByEmailDomain("bob@northwind.example");
        assertTrue(ApiResponses.isSuccessful(found));
        assertEquals("Northwind", found.result.name);
        // The host name from the lookup must produce a base URL equal to the server's directory
        // URL.
        DsApiConfig.getInstance().setHostName(found.result.hostName);
        assertEquals(server.getDirectoryUrl(), DsApiConfig.getInstance().getBaseUrl());

        // An unknown domain is unsuccessful, with error code not_found.
        DsApiResponse<DsApiAuthGetSphere> unknown = SphereApi.getByEmailDomain("eve@elsewhere.example");
        assertFalse(ApiResponses.isSuccessful(unknown));
        assertEquals("not_found", unknown.error.code);
    }

    @Test
    public void webLogInRedirectsWithTokenThatFetchesTheSession() throws IOException {
        Uri redirect = postLogInForm("bob@northwind.example", "bob-pass");
        // The expiration is read with the client's own date parser and must lie in the future.
        Date expiration = ApiResponses.parseDate(redirect.getQueryParameter("expiration"));
        assertTrue(expiration.after(new Date()));

        DsApiSession session = DsApiSession.getInstance();
        session.setAccessToken(redirect.getQueryParameter("token"));
        session.setTokenExpiration(expiration);
        // User 3 is expected to be the account that just logged in, without the
        // community-management privilege.
        DsApiResponse<DsApiUser> user = ApiCalls.getUser(3);
        assertTrue(ApiResponses.isSuccessful(user));
        assertEquals("bob@northwind.example", user.result.email);
        assertFalse(user.result.privileges.canManageCommunity);
    }

    @Test
    public void wrongPasswordOrBadTokenIsRefused() throws IOException {
        // A wrong password produces no 302, so postLogInForm returns null.
        assertNull(postLogInForm("bob@northwind.example", "ann-pass"));

        DsApiSession session = DsApiSession.getInstance();
        session.setAccessToken("not-a-token");
        assertEquals("unauthorized", ApiCalls.getUser(3).error.code);

        // A genuine token that the server then expires yields access_token_expired, a different
        // code from the unauthorized returned for a malformed token.
        String token = postLogInForm("ann@northwind.example", "ann-pass").getQueryParameter("token");
        server.expireToken(token);
        session.setAccessToken(token);
        assertEquals("access_token_expired", ApiCalls.getUser(3).error.code);
    }

    /**
     * Does the web view's part: finds the community, posts the log-in form and returns the
     * voicestorm:// redirect as WebLoginFragment parses it, or null when there is none.
     */
    private static Uri postLogInForm(String email, String password) throws IOException {
        // Looks up the community first, so the base URL points at the server that holds this
        // account.
        DsApiConfig.getInstance().setHostName(SphereApi.getByEmailDomain(email).result.hostName);
        HttpURLConnection connection = (HttpURLConnection) new URL(
                DsApiConfig.getInstance().getBaseUrl() + "/Auth/LogIn").openConnection();
        // Redirects are not followed, because the Location header itself is the result.
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // A form-encoded body with each value URL-encoded, so an "@" in the email arrives as
            // %40.
            out.write(("username=" + URLEncoder.encode(email, "UTF-8") + "&password="
                    + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // Only a 302 counts; any other status gives null.
        String location = connection.getResponseCode() == 302 ? connection.getHeaderField("Location") : null;
        connection.disconnect();
        return location != null ? Uri.parse(location.replace("voicestorm://", "http://redirect.example/")) : null;
    }
}
