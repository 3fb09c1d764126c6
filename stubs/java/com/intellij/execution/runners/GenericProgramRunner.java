// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a runner that shows content right away.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;

/** Gets the profile's state and makes the run's content with {@link #doExecute}. */
public abstract class GenericProgramRunner<Settings extends RunnerSettings> implements ProgramRunner<Settings> {
    @Override
    public void execute(ExecutionEnvironment environment) throws ExecutionException {
        RunProfileState state = environment.getState();
        if (state != null) {
            environment.contentReady(doExecute(state, environment));
        }
    }

    protected abstract RunContentDescriptor doExecute(RunProfileState state, ExecutionEnvironment environment)
            throws ExecutionException;
}
