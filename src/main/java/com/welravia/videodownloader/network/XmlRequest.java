package com.welravia.videodownloader.network;

import com.a.a.a_2;
import com.a.a.i;
import com.a.a.k;
import com.a.a.l;
import com.a.a.n;

import java.util.HashMap;
import java.util.Map;

/**
 * Fills the caller's CacheableResponse in place and hands that same instance to the listener, so
 * one response object should not be shared between concurrent requests.
 */
public class XmlRequest extends l<CacheableResponse> {

    /**
     * Evaluates to "application/xml; charset=utf-8".
     */
    private final static String CONTENT_TYPE = String.format("application/xml; charset=%s", "utf-8");

    private final n.b<CacheableResponse> listener;
    private CacheableResponse response;

    private String url;
    private Map<String, String> headers;

    public XmlRequest(int method, String url, CacheableResponse response,
                      n.b<CacheableResponse> listener, n.a errorListener) {
        super(method, url, errorListener);
        headers = new HashMap<String, String>();
        this.response = response;
        this.listener = listener;
        this.url = url;
    }

    @Override
    protected n<CacheableResponse> a(i response) {
        try {
            String xmlString = new String(response.b, com.a.a.a.d.a(response.c));
            // The boolean from a(xml) is ignored; only a thrown exception turns this into an error
            // result.
            this.response.a(xmlString);
            // Only responses that ask for it are cached, keyed by this request's URL.
            if (this.response.b()) {
                RequestHelper.writeCache(xmlString, url);
            }
            return n.a(this.response, com.a.a.a.d.a(response));
        } catch (Throwable e) {
            return n.a(new k(e));
        }
    }

    @Override
    protected void a(CacheableResponse response) {
        listener.a(response);
    }

    public void addHeaders(HashMap<String, String> headers) {
        // A null map is ignored; entries replace existing headers with the same name.
        if (headers != null && this.headers != null) {
            this.headers.putAll(headers);
        }
    }

    @Override
    public Map<String, String> g() {
        // Returns the mutable map itself, not a copy.
        return headers;
    }

    @Override
    public String n() {
        return CONTENT_TYPE;
    }

    @Override
    public byte[] o() {
        // Stays null when the superclass call throws a_2.
        byte[] body = null;
        try {
            body = super.o();
        } catch (a_2 e) {
            e.printStackTrace();
        }
        return body;
    }

}
