// Stand-in for the IntelliJ Platform API (the host IDE, not available here): notification kind.
package com.intellij.notification;

/** Severity of a notification. */
public enum NotificationType {
    INFORMATION, WARNING, ERROR
}
