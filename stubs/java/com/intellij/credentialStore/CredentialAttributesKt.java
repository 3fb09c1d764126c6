// Stand-in for the IntelliJ Platform API (the host IDE, not available here): service-name helper.
package com.intellij.credentialStore;

/** Helpers for credential attributes. */
public class CredentialAttributesKt {
    /** The service name of a key within a subsystem: both joined. */
    public static String generateServiceName(String subsystem, String key) {
        return subsystem + " - " + key;
    }
}
