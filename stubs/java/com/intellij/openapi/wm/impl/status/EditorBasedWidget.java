// Stand-in for the IntelliJ Platform API (the host IDE, not available here): project status-bar widget base.
package com.intellij.openapi.wm.impl.status;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.StatusBarWidget;

/** A status-bar widget of a project; keeps the status bar it is installed in. */
public abstract class EditorBasedWidget implements StatusBarWidget {
    protected final Project myProject;
    protected StatusBar myStatusBar;

    protected EditorBasedWidget(Project project) {
        myProject = project;
    }

    public Project getProject() {
        return myProject;
    }

    @Override
    public void install(StatusBar statusBar) {
        myStatusBar = statusBar;
    }

    @Override
    public void dispose() {
        myStatusBar = null;
    }
}
