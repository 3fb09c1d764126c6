// Stand-in for the API-gateway signing SDK (com.cloud.apigateway.sdk.utils; the real SDK is not
// used here): builds and signs the HTTP request with the stand-in scheme the stand-in cloud checks.
package com.cloud.apigateway.sdk.utils;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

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
 * Signs requests. Header {@code X-Sdk-Date} is the UTC time as {@code yyyyMMdd'T'HHmmss'Z'}; the
 * string to sign is METHOD, raw path, raw query, that date and the lowercase hex SHA-256 of the
 * UTF-8 body ("" when none), joined by "\n"; header {@code Authorization} is
 * {@code HMAC-SHA256 Access=<key>, Signature=<lowercase hex HMAC-SHA256(secret, string to sign)>}.
 */
public class Client {
    private static final DateTimeFormatter SDK_DATE = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'");

    /**
     * The request for the url with its query parameters (URL-encoded, in order), headers and body
     * (for POST, PUT and PATCH); signed when key and a non-empty secret are set.
     */
    public static HttpRequestBase sign(Request request) {
        StringBuilder url = new StringBuilder(request.getUrl());
        String sep = "?";
        for (Map.Entry<String, String> param : request.getQueryStringParams().entrySet()) {
            url.append(sep).append(encode(param.getKey())).append('=').append(encode(param.getValue()));
            sep = "&";
        }
        URI uri = URI.create(url.toString());
        String method = request.getMethod();
        HttpRequestBase http;
        switch (method) {
            case "GET":
                http = new HttpGet(uri);
                break;
            case "HEAD":
                http = new HttpHead(uri);
                break;
            case "DELETE":
                http = new HttpDelete(uri);
                break;
            case "POST":
                http = new HttpPost(uri);
                break;
            case "PUT":
                http = new HttpPut(uri);
                break;
            case "PATCH":
                http = new HttpPatch(uri);
                break;
            default:
                throw new IllegalArgumentException("Unsupported method: " + method);
        }
        String body = "";
        if (http instanceof HttpEntityEnclosingRequestBase && request.getBody() != null) {
            body = request.getBody();
            ((HttpEntityEnclosingRequestBase) http).setEntity(new StringEntity(body, StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            String name = header.getKey();
            // HttpClient sets the length headers itself and refuses requests that carry them.
            if (!"Content-Length".equalsIgnoreCase(name) && !"Transfer-Encoding".equalsIgnoreCase(name)
                    && !"X-Sdk-Date".equalsIgnoreCase(name) && !"Authorization".equalsIgnoreCase(name)) {
                http.addHeader(name, header.getValue());
            }
        }
        String date = ZonedDateTime.now(ZoneOffset.UTC).format(SDK_DATE);
        http.setHeader("X-Sdk-Date", date);
        if (request.getKey() != null && request.getSecret() != null && !request.getSecret().isEmpty()) {
            String toSign = method + "\n" + nonNull(uri.getRawPath()) + "\n" + nonNull(uri.getRawQuery()) + "\n"
                    + date + "\n" + sha256Hex(body);
            http.setHeader("Authorization", "HMAC-SHA256 Access=" + request.getKey() + ", Signature="
                    + hmacSha256Hex(request.getSecret(), toSign));
        }
        return http;
    }

    private static String encode(String s) {
        return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static String sha256Hex(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hmacSha256Hex(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
