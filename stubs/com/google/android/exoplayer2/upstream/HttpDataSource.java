// Stand-in for ExoPlayer's HttpDataSource (2.4 API).
package com.google.android.exoplayer2.upstream;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Its Factory and the request properties that an HTTP factory sends with every request.
 */
public interface HttpDataSource {

    interface Factory extends DataSource.Factory {
    }

    /**
     * Request headers by name.
     */
    final class RequestProperties {

        private final Map<String, String> properties = new LinkedHashMap<>();

        public synchronized void set(String name, String value) {
            properties.put(name, value);
        }

        synchronized Map<String, String> snapshot() {
            return new LinkedHashMap<>(properties);
        }
    }
}
