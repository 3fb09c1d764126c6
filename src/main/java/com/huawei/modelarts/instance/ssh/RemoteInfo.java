package com.huawei.modelarts.instance.ssh;

/**
 * Where and as whom to open an SSH session: host, port, user and the private key file (identity).
 */
public class RemoteInfo {
    private String host;

    private int port;

    private String user;

    /**
     * Path of the private key file; it is added to the session only when the file exists.
     */
    private String identity;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

}
