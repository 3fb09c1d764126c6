// Stand-in for the IntelliJ Platform API (the host IDE, not available here): access to the application.
package com.intellij.openapi.application;

/** Holds the single {@link Application}. */
public class ApplicationManager {
    private static final Application APPLICATION = new Application();

    public static Application getApplication() {
        return APPLICATION;
    }
}
