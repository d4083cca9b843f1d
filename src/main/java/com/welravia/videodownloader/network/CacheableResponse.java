package com.welravia.videodownloader.network;

/**
 * Implementations are filled in place by XmlRequest, then passed to its listener.
 */
public interface CacheableResponse {

    /**
     * Parses the response body.
     */
    boolean parse(String xml);

    /**
     * If the parsed response should be written to the request cache
     */
    boolean isCacheable();
}
