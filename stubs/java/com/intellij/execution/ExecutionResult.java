// Stand-in for the IntelliJ Platform API (the host IDE, not available here): the outcome of starting a run profile state.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.actionSystem.AnAction;

/** What a started run shows (its console and actions) and the process it drives. */
public interface ExecutionResult {
    ExecutionConsole getExecutionConsole();

    AnAction[] getActions();

    ProcessHandler getProcessHandler();
}
