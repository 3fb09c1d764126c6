// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a program runner.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;

/**
 * Runs profiles for an executor; registered in plugin.xml as {@code programRunner}. The host picks
 * the first runner whose {@link #canRun} accepts the executor id and profile.
 */
public interface ProgramRunner<Settings extends RunnerSettings> {
    String getRunnerId();

    boolean canRun(String executorId, RunProfile profile);

    void execute(ExecutionEnvironment environment) throws ExecutionException;

    /** Told when a run's content is ready to show; see {@link ExecutionEnvironment#setCallback}. */
    interface Callback {
        void processStarted(RunContentDescriptor descriptor);
    }
}
