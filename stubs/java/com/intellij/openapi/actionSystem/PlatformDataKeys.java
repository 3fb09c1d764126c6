// Stand-in for the IntelliJ Platform API (the host IDE, not available here): platform data keys.
package com.intellij.openapi.actionSystem;

/** The platform's data keys (the common ones are inherited). */
public class PlatformDataKeys extends CommonDataKeys {
}
