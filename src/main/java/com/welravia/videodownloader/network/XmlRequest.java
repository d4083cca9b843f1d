/*
 * Adapts a Volley request to fill a caller-supplied CacheableResponse from the response text. On a
 * network thread, parseNetworkResponse decodes the bytes, parses them into that object, saves the
 * text through RequestHelper.writeCache when cacheable, and wraps the object with cache headers.
 * Volley then hands it to deliverResponse and the success listener.
 */
package com.welravia.videodownloader.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class XmlRequest extends Request<CacheableResponse> {

    private final static String CONTENT_TYPE = String.format("application/xml; charset=%s", "utf-8");

    private final Response.Listener<CacheableResponse> listener;
    /**
     * The instance passed in is filled and delivered itself, so reusing one object across requests
     * shares its parsed state.
     */
    private CacheableResponse response;

    private String url;
    private Map<String, String> headers;

    public XmlRequest(int method, String url, CacheableResponse response,
                      Response.Listener<CacheableResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // Starts empty so getHeaders returns a map even when addHeaders is never called.
        headers = new HashMap<String, String>();
        this.response = response;
        this.listener = listener;
        this.url = url;
    }

    @Override
    protected Response<CacheableResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response Content-Type, or Volley's default
            // when none is given.
            String xmlString = new String(response.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers));
            // The boolean from parse(xml) is ignored; only a thrown exception turns this into an error
            // result.
            this.response.parse(xmlString);
            if (this.response.isCacheable()) {
                RequestHelper.writeCache(xmlString, url);
            }
            // The server's cache headers set how long Volley's own disk cache keeps this entry
            // when caching is enabled.
            return Response.success(this.response, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        } catch (Throwable e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(CacheableResponse response) {
        listener.onResponse(response);
    }

    /**
     * Merges into the existing map, so a repeated key takes the newer value; a null argument is
     * ignored.
     */
    public void addHeaders(HashMap<String, String> headers) {
        if (headers != null && this.headers != null) {
            this.headers.putAll(headers);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the live map rather than a copy.
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        // Stays null when the superclass call throws AuthFailureError.
        byte[] body = null;
        try {
            body = super.getBody();
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
        return body;
    }

}
