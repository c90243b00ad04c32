package com.garlevio.android.voicestorm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.callback.JobManagerCallbackAdapter;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.SphereApi;
import com.garlevio.dsapi.v1.type.DsApiDivisions;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.DsApiStandInServer;

/** A job from jobs/ added through the app's job manager runs its API call against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GetDivisionsJobTest {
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

    @Before
    public void findCommunity() {
        DsApiSession.getInstance().clear();
        DsApiConfig.getInstance().clear();
        DsApiConfig.getInstance().setHostName(SphereApi.getByEmailDomain("bob@northwind.example").result.hostName);
    }

    @Test
    public void signedInJobCachesTheDivisions() throws Exception {
        DsApiSession.getInstance().setAccessToken(logIn("bob@northwind.example", "bob-pass"));

        runThroughAppJobManager(new GetDivisionsJob(null, null));

        DsApiDivisions divisions = DsApiConfig.getInstance().getDivisions();
        assertEquals(2, divisions.divisions.size());
        assertEquals("Sales", divisions.divisions.get(0).name);
    }

    @Test
    public void refusedJobCachesNothing() throws Exception {
        runThroughAppJobManager(new GetDivisionsJob(null, null));

        assertNull(DsApiConfig.getInstance().getDivisions());
    }

    private static void runThroughAppJobManager(Job job) throws InterruptedException {
        JobManager jobManager = VoiceStormApp.getInstance().getJobManager();
        CountDownLatch done = new CountDownLatch(1);
        JobManagerCallbackAdapter callback = new JobManagerCallbackAdapter() {
            @Override
            public void onDone(Job finished) {
                if (finished == job) {
                    done.countDown();
                }
            }
        };
        jobManager.addCallback(callback);
        jobManager.addJobInBackground(job);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        jobManager.removeCallback(callback);
    }

    /** Posts the web log-in form, as the log-in screen's web view does, and returns the token. */
    private static String logIn(String email, String password) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                DsApiConfig.getInstance().getBaseUrl() + "/Auth/LogIn").openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("username=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        return Uri.parse(location.replace("voicestorm://", "http://redirect.example/")).getQueryParameter("token");
    }
}
