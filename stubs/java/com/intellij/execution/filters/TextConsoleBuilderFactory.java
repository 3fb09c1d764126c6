// Stand-in for the IntelliJ Platform API (the host IDE, not available here): the console builder factory.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

/** Gives console builders. */
public class TextConsoleBuilderFactory {
    private static final TextConsoleBuilderFactory INSTANCE = new TextConsoleBuilderFactory();

    public static TextConsoleBuilderFactory getInstance() {
        return INSTANCE;
    }

    public TextConsoleBuilder createBuilder(Project project) {
        return new TextConsoleBuilder(project);
    }
}
