// Stand-in for the IntelliJ Platform API (the host IDE, not available here): the "Debug" executor.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

/** The "Debug" executor. */
public class DefaultDebugExecutor extends Executor {
    public static final String EXECUTOR_ID = "Debug";
    private static final DefaultDebugExecutor INSTANCE = new DefaultDebugExecutor();

    public static Executor getDebugExecutorInstance() {
        return INSTANCE;
    }

    @Override
    public String getId() {
        return EXECUTOR_ID;
    }

    @Override
    public String getActionName() {
        return "Debug";
    }
}
