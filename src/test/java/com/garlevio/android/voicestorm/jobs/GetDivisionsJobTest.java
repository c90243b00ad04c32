/*
 * Runs GetDivisionsJob through the JobManager that VoiceStormApp holds, then checks what the job
 * leaves in DsApiConfig. The server is shared by the class. Before each test the community for the
 * email is looked up, so the job's call has somewhere to go. The first test sets an access token
 * taken from a web log-in, and the second sets none and expects nothing cached.
 * runThroughAppJobManager blocks until that exact job has finished.
 */
package com.garlevio.android.voicestorm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.callback.JobManagerCallbackAdapter;
import com.garlevio.android.voicestorm.LoggedInSession;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.dsapi.v1.DsApiConfig;
import com.garlevio.dsapi.v1.DsApiSession;
import com.garlevio.dsapi.v1.type.DsApiDivisions;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A job from jobs/ added through the app's job manager runs its API call against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GetDivisionsJobTest {
    @BeforeClass
    public static void startServer() throws Exception {
        LoggedInSession.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LoggedInSession.stopServer();
    }

    @Before
    public void findCommunity() {
        LoggedInSession.findCommunity("bob@northwind.example");
    }

    @Test
    public void signedInJobCachesTheDivisions() throws Exception {
        // The token comes from the "token" query parameter of the web log-in's redirect.
        DsApiSession.getInstance().setAccessToken(
                LoggedInSession.webLogIn("bob@northwind.example", "bob-pass").getQueryParameter("token"));

        runThroughAppJobManager(new GetDivisionsJob(null, null));

        DsApiDivisions divisions = DsApiConfig.getInstance().getDivisions();
        // The server is expected to hold two divisions, with "Sales" first.
        assertEquals(2, divisions.divisions.size());
        assertEquals("Sales", divisions.divisions.get(0).name);
    }

    @Test
    public void refusedJobCachesNothing() throws Exception {
        // This test sets no access token and expects the job to leave the divisions unset.
        runThroughAppJobManager(new GetDivisionsJob(null, null));

        assertNull(DsApiConfig.getInstance().getDivisions());
    }

    private static void runThroughAppJobManager(Job job) throws InterruptedException {
        JobManager jobManager = VoiceStormApp.getInstance().getJobManager();
        CountDownLatch done = new CountDownLatch(1);
        // Only the job instance passed in releases the latch; other jobs finishing on the same
        // manager are ignored.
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
        // Fails the test if the job has not finished within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        jobManager.removeCallback(callback);
    }
}
