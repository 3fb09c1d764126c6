// Stand-in for the IntelliJ Platform API (the host IDE, not available here): the "Run" executor.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

/** The "Run" executor. */
public class DefaultRunExecutor extends Executor {
    public static final String EXECUTOR_ID = "Run";
    private static final DefaultRunExecutor INSTANCE = new DefaultRunExecutor();

    public static Executor getRunExecutorInstance() {
        return INSTANCE;
    }

    @Override
    public String getId() {
        return EXECUTOR_ID;
    }

    @Override
    public String getActionName() {
        return "Run";
    }
}
