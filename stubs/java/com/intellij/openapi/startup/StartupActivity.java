// Stand-in for the IntelliJ Platform API (the host IDE, not available here): post-start-up activity.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

/** Run by the host once for each opened project. */
public interface StartupActivity {
    void runActivity(Project project);
}
