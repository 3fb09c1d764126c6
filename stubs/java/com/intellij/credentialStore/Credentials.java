// Stand-in for the IntelliJ Platform API (the host IDE, not available here): user name + password.
package com.intellij.credentialStore;

/** A user name and password. */
public class Credentials {
    private final String userName;
    private final String password;

    public Credentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPasswordAsString() {
        return password;
    }
}
