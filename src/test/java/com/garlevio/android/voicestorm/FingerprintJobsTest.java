package com.garlevio.android.voicestorm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import com.garlevio.android.voicestorm.activity.ActivityNavigator.Destination;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The fingerprint check before a stored session is used. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintJobsTest {

    @Test
    public void recognisedFingerprintLetsTheSessionGoOn() throws Exception {
        VoiceStormApp app = VoiceStormApp.getInstance();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setHasEnrolledFingerprints(true);
        Activity screen = LoggedInSession.start(Destination.Fingerprint, null);

        fingerprints.authenticationSucceeds();
        LoggedInSession.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
