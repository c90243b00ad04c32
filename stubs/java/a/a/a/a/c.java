package a.a.a.a;

import android.content.Context;

/**
 * Stand-in for the crash reporting framework's entry point (Fabric.with), which starts the given
 * kits. There is no crash reporting service here, so nothing is started.
 */
public class c {
    public static void a(Context context, Object... kits) {
    }
}
