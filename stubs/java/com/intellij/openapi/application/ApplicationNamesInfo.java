// Stand-in for the IntelliJ Platform API (the host IDE, not available here): product names.
package com.intellij.openapi.application;

/**
 * Names of the host product. The edition comes from the system property {@code idea.edition.name}
 * (default "Professional Edition"; a name containing "Community" hides the plug-in's Remote menu).
 */
public class ApplicationNamesInfo {
    private static final ApplicationNamesInfo INSTANCE = new ApplicationNamesInfo();

    public static ApplicationNamesInfo getInstance() {
        return INSTANCE;
    }

    public String getProductName() {
        return System.getProperty("idea.product.name", "Host IDE");
    }

    public String getEditionName() {
        return System.getProperty("idea.edition.name", "Professional Edition");
    }
}
