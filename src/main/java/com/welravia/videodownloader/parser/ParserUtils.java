/*
 * Helpers that turn a "$http-"-separated request string into a RequestConfig and pull values out
 * of page text. splitRequest splits off a trailing "$rtmp-raw=" part. parseRequest splits the rest
 * into key=value pairs and routes prefixed keys into header maps and a Bundle. buildHeaders then
 * derives the final request headers from the plain values. The parsers use firstNonEmpty,
 * parseBooleanOr, extractBetween, decodeBase64 and parentUrl to read their marker settings and cut
 * values out of responses.
 */
package com.welravia.videodownloader.parser;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.welravia.videodownloader.util.UserAgentHelper;

import java.util.HashMap;

public class ParserUtils {

    /**
     * Returns defaultVal when num is null or not a valid int after trimming; "12 " gives 12, and
     * "abc" gives defaultVal.
     */
    public static int parseIntOr(String num, int defaultVal){
        try{
            if(num!=null)defaultVal = Integer.parseInt(num.trim());
        }catch (Exception e){}
        return defaultVal;
    }

    public static long parseLongOr(String num, long defaultVal){
        try{
            if(num!=null)defaultVal = Long.parseLong(num.trim());
        }catch (Exception e){}
        return defaultVal;
    }

    /**
     * Everything after "$rtmp-raw=" is kept whole, so any "$http-" inside it is not split. It is
     * stored under the key "$rtmp-raw=" itself, and only if non-empty, because putValue skips
     * empty values.
     */
    public static RequestConfig splitRequest(String result) {
        String rtmpKeyword = "$rtmp-raw=";
        String rtmpRaw = null;
        int index = result.indexOf(rtmpKeyword);
        if (index > -1) {
            rtmpRaw = result.substring(index + rtmpKeyword.length());
            RequestConfig config = parseRequest(result.substring(0, index));
            config.putValue(rtmpKeyword, rtmpRaw);
            return config;
        }
        return parseRequest(result);
    }

    public static String firstNonEmpty(String value, String defaultVal) {
        return value == null || TextUtils.isEmpty(value) ? defaultVal : value;
    }

    /**
     * Finds the first startMarker and the first endMarker at or after it, and returns null if
     * either is missing. Example: text "a=X;b" with markers "a=" and ";" gives "X". When decode is
     * true, text that fails Base64 decoding also yields null.
     */
    public static String extractBetween(String text, String startMarker, String endMarker, boolean decode) {
        String link = null;
        int start = text.indexOf(startMarker);
        if (start > -1) {
            int end = text.indexOf(endMarker, start);
            if (end > start) {
                link = text.substring(start + startMarker.length(), end);
                if (link != null) {
                    if (decode) {
                        link = decodeBase64(link);
                    }
                }
            }
        }
        return link;
    }

    /**
     * Referer comes from the "refferer" value, and X-Forwarded-For, origin, If-None-Match and
     * Accept are copied when non-empty. The "sphead-" headers are applied last, so they override
     * any of these.
     */
    public static HashMap<String, String> buildHeaders(HashMap<String, String> ms_data, HashMap<String, String> headers) {
        String platformUa = "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:53.0) Gecko/20100101 Firefox/53.0";
        HashMap<String, String> headMap = new HashMap<>();
        String referrer = ms_data.get("refferer");
        String userAgent = ms_data.get("user-agent");
        if(userAgent==null)userAgent = ms_data.get("User-Agent");
        String forwarded = ms_data.get("x-forwarded-for");
        String origin = ms_data.get("origin");
        String ifNoneMatch = ms_data.get("If-None-Match");
        String accept = ms_data.get("Accept");
        if(referrer!=null &&(!TextUtils.isEmpty(referrer)))headMap.put("Referer", referrer);
        // A missing or empty user agent gets the fixed desktop browser string, while the value "0"
        // in any case means no User-Agent header at all.
        if(userAgent==null || TextUtils.isEmpty(userAgent))
            headMap.put("User-Agent", platformUa);
            else{
            if(!userAgent.equalsIgnoreCase("0"))headMap.put("User-Agent", UserAgentHelper.normalizeUserAgent(userAgent));
        }
        if(forwarded!=null &&(!TextUtils.isEmpty(forwarded)))headMap.put("X-Forwarded-For", forwarded);
        if(origin!=null &&(!TextUtils.isEmpty(origin)))headMap.put("origin", origin);
        if(ifNoneMatch!=null &&(!TextUtils.isEmpty(ifNoneMatch)))headMap.put("If-None-Match", ifNoneMatch);
        if(accept!=null &&(!TextUtils.isEmpty(accept)))headMap.put("Accept", accept);
        if (headers != null && !headers.isEmpty())headMap.putAll(headers);
        return headMap;
    }

    /**
     * Any integer other than 0 counts as true. Null or unparsable input gives the default, so
     * "true" yields defaultVal.
     */
    public static boolean parseBooleanOr(String value, boolean defaultVal) {
        return parseIntOr(value, defaultVal ? 1 : 0) != 0;
    }

    public static RequestConfig parseRequest(String result) {
        result = result.replace("httphost://", "");
        String[] split = result.split("\\$http-");
        HashMap<String, String> ms_data = new HashMap<>();
        HashMap<String, String> tokenHeaders = new HashMap<>();
        HashMap<String, String> headers = new HashMap<>();
        // values decoded from "mmshead-" entries, looked up by their key
        HashMap decoders = new HashMap();
        Bundle bundle = null;
        if (split != null) {
            for (String s : split) {
                int index = s.indexOf("=");
                if (index > -1) {
                    String key = s.substring(0, index);
                    String value = s.substring(index + 1);
                    if (key != null && value != null && !TextUtils.isEmpty(key.trim())) {
                        try {
                            // A value equal to the key of an earlier "mmshead-" entry is replaced
                            // by that entry's decoded text. Entries are handled in order, so the
                            // "mmshead-" entry must come first.
                            if (decoders.containsKey(value)) value = (String) decoders.get(value);
                        } catch (Exception ed) {
                        }
                        // Every pair, prefixed or not, lands in ms_data, so prefixed keys can also
                        // be read through RequestConfig.getValue.
                        ms_data.put(key, value);
                        if (key.startsWith("sphead-")) {
                            headers.put(key.replace("sphead-", ""), value);
                        } else if (key.startsWith("sptknhead-")) {
                            String headKey = key.replace("sptknhead-", "");
                            // Only User-Agent token headers go through resolveUserAgent; other
                            // token header values are kept as given.
                            if(headKey.equalsIgnoreCase("User-Agent"))value = UserAgentHelper.resolveUserAgent(value);
                            tokenHeaders.put(headKey, value);
                        } else if (key.startsWith("plhead-")) {
                            if (bundle == null) bundle = new Bundle();
                            String headKey = key.replace("plhead-", "");
                            if (headKey.equalsIgnoreCase("Referer")) {
                                // For a Referer "plhead-" entry, "url" and "ref" stand for the raw
                                // and refferer values seen so far, which are null if those keys
                                // come later in the string.
                                if (value.equalsIgnoreCase("url")) {
                                    value = ms_data.get("raw");
                                } else if (value.equalsIgnoreCase("ref")) {
                                    value = ms_data.get("refferer");
                                }
                            }
                            bundle.putString(headKey, value);
                        } else if (key.startsWith("mmshead-")) {
                            try {
                                // A failed decode is ignored, so later values naming this key stay
                                // unchanged.
                                decoders.put(key.replace("mmshead-", ""), StringDecoder.decodeHex(value));
                            } catch (Exception ed) {
                            }
                        }
                    }
                }
            }
        }
        // bundle stays null unless at least one "plhead-" key was seen.
        return new RequestConfig(ms_data, buildHeaders(ms_data, headers), tokenHeaders, bundle);
    }

    /**
     * Returns null instead of throwing when the input is not valid Base64.
     */
    public static String decodeBase64(String link) {
        String fileLink = null;
        try {
            fileLink = new String(Base64.decode(link, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
        }
        return fileLink;
    }

    static public String parentUrl(String link) {
        if (link != null) {
            int index = link.lastIndexOf("/");
            if (index > -1) {
                return link.substring(0, index + 1);
            }
        }
        return null;
    }
}
