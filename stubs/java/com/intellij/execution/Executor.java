// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a way of running a profile (Run, Debug).
package com.intellij.execution;

/**
 * A way of running a profile; the host offers {@link com.intellij.execution.executors.DefaultRunExecutor}
 * and {@link com.intellij.execution.executors.DefaultDebugExecutor}.
 */
public abstract class Executor {
    /** Id passed to {@code ProgramRunner.canRun}. */
    public abstract String getId();

    /** Text of the menu item that starts a run with this executor. */
    public abstract String getActionName();

    @Override
    public String toString() {
        return getId();
    }
}
