// Stand-in for the IntelliJ Platform API (the host IDE, not available here): what a started run shows.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

import javax.swing.JComponent;

/**
 * A started run: its console, process and the component the host shows in a tab named
 * {@link #getDisplayName()}. The host gets it through {@code ExecutionEnvironment.setCallback}.
 */
public class RunContentDescriptor {
    private final ExecutionConsole executionConsole;
    private final ProcessHandler processHandler;
    private final JComponent component;
    private final String displayName;

    public RunContentDescriptor(ExecutionConsole executionConsole, ProcessHandler processHandler, JComponent component,
            String displayName) {
        this.executionConsole = executionConsole;
        this.processHandler = processHandler;
        this.component = component;
        this.displayName = displayName;
    }

    public ExecutionConsole getExecutionConsole() {
        return executionConsole;
    }

    public ProcessHandler getProcessHandler() {
        return processHandler;
    }

    public JComponent getComponent() {
        return component;
    }

    public String getDisplayName() {
        return displayName;
    }
}
