package com.huawei.modelarts.service;

import com.cloud.apigateway.sdk.utils.Request;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

/**
 * Builds plain, unsigned HTTP requests for the gateway variant (ROMA), where the gateway checks the
 * App-ID / App-Token headers instead of an AK/SK signature.
 */
public class RestClient {

    private RestClient() {
    }

    /**
     * Turns the request into an HttpClient request: its method, its URL with the URL-encoded query
     * parameters appended, all of its headers, and its body as UTF-8 when there is one.
     *
     * @param request method, url, query parameters, headers and body to send
     * @return request ready for execution, not signed
     */
    public static HttpRequestBase getHttpRequestBase(Request request) {
        String url = request.getUrl();
        String query = getQueryString(request.getQueryStringParams());
        if (!query.isEmpty()) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        String method = request.getMethod() == null ? "GET" : request.getMethod().toUpperCase(Locale.ROOT);
        HttpRequestBase httpRequestBase;
        switch (method) {
            case "POST":
                httpRequestBase = new HttpPost(url);
                break;
            case "PUT":
                httpRequestBase = new HttpPut(url);
                break;
            case "PATCH":
                httpRequestBase = new HttpPatch(url);
                break;
            case "DELETE":
                httpRequestBase = new HttpDelete(url);
                break;
            case "HEAD":
                httpRequestBase = new HttpHead(url);
                break;
            default:
                httpRequestBase = new HttpGet(url);
                break;
        }
        if (request.getHeaders() != null) {
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                httpRequestBase.addHeader(header.getKey(), header.getValue());
            }
        }
        String body = request.getBody();
        // GET, DELETE and HEAD carry no body; an empty body is not attached either.
        if (body != null && !body.isEmpty() && httpRequestBase instanceof HttpEntityEnclosingRequestBase) {
            ((HttpEntityEnclosingRequestBase) httpRequestBase).setEntity(new StringEntity(body, StandardCharsets.UTF_8));
        }
        return httpRequestBase;
    }

    /**
     * "k1=v1&k2=v2" with keys and values URL-encoded as UTF-8, or "" when there are no parameters.
     */
    private static String getQueryString(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8));
            if (param.getValue() != null) {
                query.append('=').append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
            }
        }
        return query.toString();
    }
}
