// Stand-in for the API-gateway signing SDK (com.cloud.apigateway.sdk.utils; the real SDK is not
// used here): the request to sign.
package com.cloud.apigateway.sdk.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request described by key and secret, method, url, query parameters and headers (both in
 * insertion order) and body; {@link Client#sign(Request)} turns it into an HTTP request.
 */
public class Request {
    private String key;
    private String secret;
    private String method = "GET";
    private String url;
    private final Map<String, String> queryStringParams = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String body;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method == null ? null : method.toUpperCase();
    }

    /**
     * The url without its query.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the url; a query in it ("?a=1&b=2") is moved, decoded, to the query parameters.
     */
    public void setUrl(String url) {
        int mark = url == null ? -1 : url.indexOf('?');
        this.url = mark < 0 ? url : url.substring(0, mark);
        if (mark < 0) {
            return;
        }
        for (String pair : url.substring(mark + 1).split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                addQueryStringParam(decode(eq < 0 ? pair : pair.substring(0, eq)),
                        eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    public Map<String, String> getQueryStringParams() {
        return queryStringParams;
    }

    public void addQueryStringParam(String name, String value) {
        queryStringParams.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
