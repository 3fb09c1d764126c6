// Stand-in for the IntelliJ Platform API (the host IDE, not available here): IDE proxy settings.
package com.intellij.util.net;

/** The host's HTTP proxy settings: no proxy (the host has no proxy settings page). */
public class HttpConfigurable {
    private static final HttpConfigurable INSTANCE = new HttpConfigurable();

    public boolean USE_HTTP_PROXY;
    public boolean PROXY_AUTHENTICATION;
    public String PROXY_HOST = "";
    public int PROXY_PORT = 80;
    private String proxyLogin;
    private String proxyPassword;

    public static HttpConfigurable getInstance() {
        return INSTANCE;
    }

    public String getProxyLogin() {
        return proxyLogin;
    }

    public void setProxyLogin(String login) {
        proxyLogin = login;
    }

    public String getPlainProxyPassword() {
        return proxyPassword;
    }

    public void setPlainProxyPassword(String password) {
        proxyPassword = password;
    }
}
