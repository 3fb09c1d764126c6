// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a runner whose content comes later.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;

import org.jetbrains.concurrency.Promise;

/** Gets the profile's state; the run's content is shown when the promised descriptor arrives. */
public abstract class AsyncProgramRunner<Settings extends RunnerSettings> implements ProgramRunner<Settings> {
    @Override
    public void execute(ExecutionEnvironment environment) throws ExecutionException {
        RunProfileState state = environment.getState();
        if (state != null) {
            execute(environment, state).onSuccess(environment::contentReady);
        }
    }

    protected abstract Promise<RunContentDescriptor> execute(ExecutionEnvironment environment, RunProfileState state)
            throws ExecutionException;
}
