// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a console builder.
package com.intellij.execution.filters;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;

/** Builds a new text console for a project on each {@link #getConsole()}. */
public class TextConsoleBuilder {
    private final Project project;
    private boolean viewer;

    public TextConsoleBuilder(Project project) {
        this.project = project;
    }

    public TextConsoleBuilder setViewer(boolean viewer) {
        this.viewer = viewer;
        return this;
    }

    public ConsoleView getConsole() {
        return new ConsoleViewImpl(project, viewer);
    }
}
