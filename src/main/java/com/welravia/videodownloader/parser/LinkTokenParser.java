/*
 * Scans a fetched page for a link and a token, each cut out between start and end markers that a
 * RequestConfig supplies under keys such as "bsstart" and "tknstart", and optionally
 * Base64-decodes them. The constructor captures the "raw" value. parse fills the public link and
 * token fields, which callers read afterwards, and always returns false.
 */
package com.welravia.videodownloader.parser;

import com.welravia.videodownloader.network.CacheableResponse;

public class LinkTokenParser implements CacheableResponse {

    public final String rawUrl;
    public String link;
    public String token;
    private RequestConfig config;

    @Override
    public boolean isCacheable() {
        return false;
    }

    public LinkTokenParser(RequestConfig config) {
        rawUrl = config.getValue("raw");
        this.config = config;

    }

    @Override
    public boolean parse(String result) {

        String bsStart = config.getValue("bsstart");
        String bsEnd = ParserUtils.firstNonEmpty(config.getValue("bsend"), "\";");
        boolean bsLinkEncrypted = ParserUtils.parseBooleanOr(config.getValue("bslink"), true);
        boolean bsTokenEncrypted = ParserUtils.parseBooleanOr(config.getValue("bstoken"), false);
        String tknStart = config.getValue("tknstart");
        String tknEnd = ParserUtils.firstNonEmpty(config.getValue("tknend"), "\";");
        String tknSearch = config.getValue("tknsrch");
        if (ParserUtils.parseBooleanOr(config.getValue("trim"), true)) {
            // After newlines and spaces are removed, the configured markers only match if they
            // contain no spaces either; this step runs unless "trim" parses to 0.
            result = result.replaceAll("\n", "").replaceAll(" ", "");
        }
        if (bsStart != null) {
            link = ParserUtils.extractBetween(result, bsStart, bsEnd, bsLinkEncrypted);
        }
        if (tknStart != null) {
            token = ParserUtils.extractBetween(result, tknStart, tknEnd, bsTokenEncrypted);
            // relative tokens are resolved against the folder of the raw url
            if (token != null && !token.trim().startsWith("http")) {
                token = ParserUtils.parentUrl(config.getValue("raw")) + token;
            }
        }
        return false;
    }

}
