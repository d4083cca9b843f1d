/*
 * Holds a parsed request: the key/value map that parsers query through getValue, the request
 * headers, the token headers and an optional Bundle of "plhead-" headers. It also keeps four
 * integer settings read once in the constructor from the "adm-" keys. Each is -1 when its key is
 * absent or not a number, or when the values map is null.
 */
package com.welravia.videodownloader.parser;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

public class RequestConfig {

    private final Bundle bundle;
    private final HashMap<String, String> tokenHeaders;
    private HashMap<String, String> headers;

    private HashMap<String, String> values;

    private int adPosition;
    private int adType;
    private int rewardDelay;
    private int banDelay;

    public RequestConfig(HashMap<String, String> values, HashMap<String, String> headers, HashMap<String, String> tokenHeaders, Bundle bundle) {
        this.headers = headers;
        this.values = values;
        this.tokenHeaders = tokenHeaders;
        this.bundle = bundle;
        if(values != null){
            adType = ParserUtils.parseIntOr(values.get("adm-typ"), -1);
            adPosition = ParserUtils.parseIntOr(values.get("adm-pos"), -1);
            rewardDelay = ParserUtils.parseIntOr(values.get("adm-rwd-dly"), -1);
            banDelay = ParserUtils.parseIntOr(values.get("adm-ban-dly"), -1);
        }
    }

    public String getValue(String key){
        // Returns null for a null key or a null map, as well as for an absent key.
        if(values!=null && key!=null)return values.get(key);
        return null;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void putValue(String key, String value) {
        // Null or empty keys and values are skipped without notice. The ad settings are read only
        // in the constructor, so values added here do not change them.
        if(key!=null && value!=null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))values.put(key, value);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public int getAdType() {
        return adType;
    }

    public int getRewardDelay() {
        return rewardDelay;
    }

    public int getBanDelay() {
        return banDelay;
    }
}
