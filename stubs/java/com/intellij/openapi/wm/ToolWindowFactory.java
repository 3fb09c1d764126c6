// Stand-in for the IntelliJ Platform API (the host IDE, not available here): tool-window content factory.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

/** Fills a tool window declared in plugin.xml. */
public interface ToolWindowFactory {
    void createToolWindowContent(Project project, ToolWindow toolWindow);

    default void init(ToolWindow toolWindow) {
    }

    default boolean shouldBeAvailable(Project project) {
        return true;
    }
}
