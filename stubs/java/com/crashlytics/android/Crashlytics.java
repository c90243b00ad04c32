package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

/** Stand-in for the Crashlytics kit (no crash reporting service here): built and handed to a.a.a.a.c. */
public class Crashlytics {
    final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
