// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a run state that starts an OS process.
package com.intellij.execution.configurations;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.actionSystem.AnAction;

/** Starts a process ({@link #startProcess}) and shows its output in a console attached to it. */
public abstract class CommandLineState implements RunProfileState {
    private final ExecutionEnvironment environment;
    private TextConsoleBuilder consoleBuilder;

    protected CommandLineState(ExecutionEnvironment environment) {
        this.environment = environment;
        if (environment != null && environment.getProject() != null) {
            consoleBuilder = TextConsoleBuilderFactory.getInstance().createBuilder(environment.getProject());
        }
    }

    public ExecutionEnvironment getEnvironment() {
        return environment;
    }

    public TextConsoleBuilder getConsoleBuilder() {
        return consoleBuilder;
    }

    public void setConsoleBuilder(TextConsoleBuilder consoleBuilder) {
        this.consoleBuilder = consoleBuilder;
    }

    /** Starts the process; the runner calls {@code startNotify} on the handler once it is shown. */
    protected abstract ProcessHandler startProcess() throws ExecutionException;

    protected ConsoleView createConsole(Executor executor) throws ExecutionException {
        return consoleBuilder == null ? null : consoleBuilder.getConsole();
    }

    protected AnAction[] createActions(ConsoleView console, ProcessHandler processHandler) {
        return new AnAction[0];
    }

    @Override
    public ExecutionResult execute(Executor executor, ProgramRunner<?> runner) throws ExecutionException {
        return execute(executor);
    }

    public ExecutionResult execute(Executor executor) throws ExecutionException {
        ProcessHandler processHandler = startProcess();
        ConsoleView console = createConsole(executor);
        if (console != null) {
            console.attachToProcess(processHandler);
        }
        return new DefaultExecutionResult(console, processHandler, createActions(console, processHandler));
    }
}
