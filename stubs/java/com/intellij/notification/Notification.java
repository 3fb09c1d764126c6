// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a notification.
package com.intellij.notification;

/** A message for the user, shown by {@link Notifications.Bus#notify}. */
public class Notification {
    private final String groupId;
    private final String title;
    private final String content;
    private final NotificationType type;

    public Notification(String groupId, String title, String content, NotificationType type) {
        this.groupId = groupId;
        this.title = title;
        this.content = content;
        this.type = type;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public NotificationType getType() {
        return type;
    }
}
