package com.huawei.modelarts.instance;

/**
 * The IDE's HTTP proxy settings, as handed to the REST and object-store clients.
 */
public class CustProxy {
    private String host;

    private int port;

    private String username;

    private String password;

    public CustProxy(String host, int port, String username, String password) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
