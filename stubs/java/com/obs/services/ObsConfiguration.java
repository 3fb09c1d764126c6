// Stand-in for the object-store SDK (com.obs.services; the real SDK is not used here): client settings.
package com.obs.services;

/**
 * Settings of an {@link ObsClient}: endpoint, timeouts and proxy. They are kept as given; the
 * stand-in client works on local folders and opens no connection.
 */
public class ObsConfiguration {
    private String endPoint = "";
    private int socketTimeout = 60000;
    private int connectionTimeout = 60000;
    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint == null ? "" : endPoint;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setHttpProxy(String proxyHost, int proxyPort, String userName, String password) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUser = userName;
        this.proxyPassword = password;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }
}
