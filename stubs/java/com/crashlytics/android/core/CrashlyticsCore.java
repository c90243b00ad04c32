package com.crashlytics.android.core;

/** Stand-in for the Crashlytics core kit settings (no crash reporting service here). */
public class CrashlyticsCore {
    public static class Builder {
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
