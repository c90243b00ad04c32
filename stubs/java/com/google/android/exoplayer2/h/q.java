package com.google.android.exoplayer2.h;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ExoPlayer's HttpDataSource, with its base factory (a_2) and the request
 * properties (f) that the factory's data sources send.
 */
public interface q extends g {

    abstract class a_2 implements g.a_2 {
        private final f defaultRequestProperties = new f();

        /** getDefaultRequestProperties */
        public final f c() {
            return defaultRequestProperties;
        }

        /** createDataSourceInternal */
        protected abstract q b(f defaultRequestProperties);
    }

    final class f {
        private final Map<String, String> properties = new HashMap<>();

        /** set */
        public synchronized void a(String name, String value) {
            properties.put(name, value);
        }
    }
}
