package com.garlevio.android.voicestorm;

import com.squareup.picasso.Picasso;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app as Robolectric runs it (robolectric.properties names it). A device creates the
 * application once per process, so VoiceStormApp sets Picasso's process-wide instance once;
 * Robolectric creates one application per test in the same process, so that instance is dropped
 * after each test.
 */
public class TestVoiceStormApp extends VoiceStormApp implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            Picasso picasso = (Picasso) singleton.get(null);
            singleton.set(null, null);
            if (picasso != null) {
                picasso.shutdown();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
