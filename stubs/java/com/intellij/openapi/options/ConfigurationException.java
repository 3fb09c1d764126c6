// Stand-in for the IntelliJ Platform API (the host IDE, not available here): invalid settings.
package com.intellij.openapi.options;

/** Thrown when settings cannot be applied; the message says why. */
public class ConfigurationException extends Exception {
    private final String title;

    public ConfigurationException(String message) {
        this(message, "Cannot Save Settings");
    }

    public ConfigurationException(String message, String title) {
        super(message);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
