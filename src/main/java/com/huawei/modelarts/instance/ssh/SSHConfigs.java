package com.huawei.modelarts.instance.ssh;

/**
 * One sshConfig entry of the IDE's sshConfigs.xml. Every field is written as an attribute of the
 * same name, so all of them are Strings, the port included.
 */
public class SSHConfigs {
    private String host;

    private String id;

    private String keyPath;

    private String port;

    private String customName;

    /**
     * "CUSTOM" when customName is the display name; otherwise the name is built from user, host
     * and port.
     */
    private String nameFormat;

    private String username;

    /**
     * Marks the entries this plug-in wrote.
     */
    private String flag;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKeyPath() {
        return keyPath;
    }

    public void setKeyPath(String keyPath) {
        this.keyPath = keyPath;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getNameFormat() {
        return nameFormat;
    }

    public void setNameFormat(String nameFormat) {
        this.nameFormat = nameFormat;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

}
