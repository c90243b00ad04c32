package a.a.a.a.a.b;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Stand-in for the crash reporting framework's device checks (CommonUtils). g answers whether the
 * device is rooted: a build signed with test keys, or an su binary on the device, outside an
 * emulator.
 */
public class i {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/system/app/Superuser.apk"};

    public static boolean g(Context context) {
        if (isEmulator()) {
            return false;
        }
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEmulator() {
        return "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT)
                || (Build.FINGERPRINT != null && Build.FINGERPRINT.startsWith("generic"));
    }
}
