/*
 * Takes the fingerprint gate through three restarts. The device shadows report hardware and an
 * enrolled finger. Each restart clears the in-memory session and store, so the launcher decides
 * from stored data alone. Order matters: the first start turns fingerprint log-in on. A failed
 * scan and then a good one pass the gate to home. Choosing the password instead leads to log-in,
 * on that start and on the next.
 */
package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import com.dolby.share.R;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.android.voicestorm.fingerprint.FingerprintActivity;
import com.garlevio.android.voicestorm.login.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The fingerprint check before a stored session is used, in the community that has it on. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintJobsTest {
    @BeforeClass
    public static void start() throws Exception {
        LoggedInSession.startServer();
    }

    @AfterClass
    public static void stop() {
        LoggedInSession.stopServer();
    }

    @Test
    public void restartAsksForTheFingerprintOrThePassword() throws Exception {
        // The test keystore goes in before anything in the app touches keys.
        AndroidKeyStoreForTests.install();
        VoiceStormApp app = VoiceStormApp.getInstance();
        // The feature flag, detected hardware and an enrolled finger are all set, so the device
        // reports fingerprint as available.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setHasEnrolledFingerprints(true);
        // A whole email picks the seeded user of the community that has fingerprint on.
        LoggedInSession.as("dan@southwind.example");
        // the first start after the log-in turns fingerprint log-in on
        assertEquals(HomeActivity.class, LoggedInSession.next(LoggedInSession.launcher()).getClass());

        LoggedInSession.restart();
        Activity main = LoggedInSession.launcher();
        Activity gate = LoggedInSession.next(main);
        assertEquals(FingerprintActivity.class, gate.getClass());
        // A failed scan leaves the gate open and shows its message; only the following success
        // finishes it.
        fingerprints.authenticationFails();
        LoggedInSession.waitForTexts(gate, gate.getString(R.string.fingerprint_not_recognized));
        fingerprints.authenticationSucceeds();
        // The gate's result goes back to MainActivity, which then starts the next screen.
        LoggedInSession.returnTo(main, gate);
        assertEquals(HomeActivity.class, LoggedInSession.next(main).getClass());

        LoggedInSession.restart();
        main = LoggedInSession.launcher();
        gate = LoggedInSession.next(main);
        // Choosing the password finishes the gate and sends MainActivity to log-in.
        LoggedInSession.tap(LoggedInSession.findText(gate, gate.getString(R.string.fingerprint_use_password)));
        LoggedInSession.returnTo(main, gate);
        assertEquals(LoginActivity.class, LoggedInSession.next(main).getClass());
        // the password is then needed after a restart too
        LoggedInSession.restart();
        assertEquals(LoginActivity.class, LoggedInSession.next(LoggedInSession.launcher()).getClass());
    }
}
