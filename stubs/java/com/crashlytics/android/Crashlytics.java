package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

/** Stand-in for the Crashlytics kit (no crash reporting service here): built and handed to a.a.a.a.c. */
public class Crashlytics {
    public static class Builder {
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
