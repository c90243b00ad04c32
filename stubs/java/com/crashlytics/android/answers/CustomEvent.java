package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the Answers analytics event (no analytics service here): a name and its attributes. */
public class CustomEvent {
    private final String eventName;
    private final Map<String, String> customAttributes = new LinkedHashMap<>();

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "{eventName:\"" + eventName + "\", customAttributes:" + customAttributes + "}";
    }
}
