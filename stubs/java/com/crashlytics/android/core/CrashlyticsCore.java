package com.crashlytics.android.core;

/** Stand-in for the Crashlytics core kit settings (no crash reporting service here). */
public class CrashlyticsCore {
    final boolean disabled;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
