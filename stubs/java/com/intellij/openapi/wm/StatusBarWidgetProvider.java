// Stand-in for the IntelliJ Platform API (the host IDE, not available here): creates a project's widget.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

/** Declared in plugin.xml; the host adds {@code getWidget(project)} to the project's status bar. */
public interface StatusBarWidgetProvider {
    StatusBarWidget getWidget(Project project);

    default String getAnchor() {
        return "";
    }
}
