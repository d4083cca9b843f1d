/*
 * Pulls a token out of a token response from between the "tknrspstart" marker and the "tknrspend"
 * marker, which defaults to "\"}". It Base64-decodes the token when "tknresponseencod" parses to a
 * nonzero number. Without a start marker, the whole response becomes result.
 */
package com.welravia.videodownloader.parser;

import com.welravia.videodownloader.network.CacheableResponse;

public class TokenResponseParser implements CacheableResponse {

    private String startMarker;
    private String endMarker;
    private boolean encoded;
    public String result;

    @Override
    public boolean isCacheable() {
        return false;
    }

    public TokenResponseParser(RequestConfig config) {
        this.startMarker = config.getValue("tknrspstart");
        this.endMarker = ParserUtils.firstNonEmpty(config.getValue("tknrspend"), "\"}");
        this.encoded = ParserUtils.parseBooleanOr(config.getValue("tknresponseencod"), false);
    }

    @Override
    public boolean parse(String response) {
        if (startMarker != null) {
            // result is null if either marker is missing.
            result = ParserUtils.extractBetween(response, startMarker, endMarker, encoded);
        } else {
            result = response;
        }
        return false;
    }
}
