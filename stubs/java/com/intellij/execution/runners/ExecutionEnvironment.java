// Stand-in for the IntelliJ Platform API (the host IDE, not available here): the environment of one run.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;

/**
 * One run: which profile, with which executor and runner, in which project. The host creates it,
 * sets a {@link #setCallback callback} that shows the run's content in a tab, and passes it to
 * {@link ProgramRunner#execute}.
 */
public class ExecutionEnvironment {
    private final Executor executor;
    private final ProgramRunner<?> runner;
    private final RunProfile runProfile;
    private final Project project;
    private ProgramRunner.Callback callback;

    public ExecutionEnvironment(Executor executor, ProgramRunner<?> runner, RunProfile runProfile, Project project) {
        this.executor = executor;
        this.runner = runner;
        this.runProfile = runProfile;
        this.project = project;
    }

    public Executor getExecutor() {
        return executor;
    }

    public ProgramRunner<?> getRunner() {
        return runner;
    }

    public RunProfile getRunProfile() {
        return runProfile;
    }

    public Project getProject() {
        return project;
    }

    /** The profile's state for this run, or null when it cannot run. */
    public RunProfileState getState() throws ExecutionException {
        return runProfile.getState(executor, this);
    }

    public ProgramRunner.Callback getCallback() {
        return callback;
    }

    public void setCallback(ProgramRunner.Callback callback) {
        this.callback = callback;
    }

    /** Hands the run's content to the callback, then starts its process notifications. */
    void contentReady(RunContentDescriptor descriptor) {
        if (descriptor == null) {
            return;
        }
        if (callback != null) {
            callback.processStarted(descriptor);
        }
        if (descriptor.getProcessHandler() != null) {
            descriptor.getProcessHandler().startNotify();
        }
    }
}
