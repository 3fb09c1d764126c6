// Stand-in for the IntelliJ Platform API (the host IDE, not available here): service lookup.
package com.intellij.openapi.components;

import com.intellij.openapi.application.ApplicationManager;

/** Returns the application's single instance of a service class. */
public class ServiceManager {
    public static <T> T getService(Class<T> serviceClass) {
        return ApplicationManager.getApplication().getService(serviceClass);
    }
}
