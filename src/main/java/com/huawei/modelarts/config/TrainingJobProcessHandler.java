package com.huawei.modelarts.config;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Process handler of a training-job run: starts the run's command line and hands its output and
 * exit code to the listeners.
 */
public class TrainingJobProcessHandler extends OSProcessHandler {
    /**
     * @param commandLine  the command to run
     * @param killForcibly whether a stop may kill the process at once
     * @throws ExecutionException when the command can not be started
     */
    public TrainingJobProcessHandler(@NotNull GeneralCommandLine commandLine, boolean killForcibly)
            throws ExecutionException {
        super(commandLine);
    }
}
