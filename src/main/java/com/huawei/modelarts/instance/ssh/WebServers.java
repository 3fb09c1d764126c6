package com.huawei.modelarts.instance.ssh;

/**
 * One webServer entry of the IDE's webServers.xml: an SFTP server reached through an sshConfig.
 * id and name go on the webServer element, the rest on its fileTransfer child.
 */
public class WebServers {
    private String id;

    private String name;

    private String accessType;

    private String host;

    private String port;

    /**
     * id of the sshConfig this server uses.
     */
    private String sshConfigId;

    /**
     * Name of the sshConfig this server uses.
     */
    private String sshConfig;

    private String keyPair;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getSshConfigId() {
        return sshConfigId;
    }

    public void setSshConfigId(String sshConfigId) {
        this.sshConfigId = sshConfigId;
    }

    public String getSshConfig() {
        return sshConfig;
    }

    public void setSshConfig(String sshConfig) {
        this.sshConfig = sshConfig;
    }

    public String getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(String keyPair) {
        this.keyPair = keyPair;
    }

}
