// Stand-in for the IntelliJ Platform API (the host IDE, not available here): credential key.
package com.intellij.credentialStore;

/** Names an entry of the password safe. */
public class CredentialAttributes {
    private final String serviceName;
    private final String userName;

    public CredentialAttributes(String serviceName) {
        this(serviceName, null);
    }

    public CredentialAttributes(String serviceName, String userName) {
        this.serviceName = serviceName;
        this.userName = userName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getUserName() {
        return userName;
    }
}
