/*
 * Binds the generic debug runner to training-job run configurations. canRun accepts only
 * TrainingJobRunConfiguration profiles, which keeps the unchecked cast in DebuggerRunner.doExecute
 * valid. initDebugProcess wraps each session in a new TrainingJobDebugProcess.
 */
package com.huawei.modelarts.config.debug;

import com.huawei.modelarts.config.TrainingJobRunConfiguration;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;

import org.jetbrains.annotations.NotNull;

public class TrainingJobDebugRunner extends DebuggerRunner<TrainingJobRunConfiguration> {


    @Override
    protected XDebugProcess initDebugProcess(@NotNull XDebugSession session, TrainingJobRunConfiguration runConfig) throws ExecutionException {
        return new TrainingJobDebugProcess(session,runConfig);
    }

    @Override
    public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
        return profile instanceof TrainingJobRunConfiguration;
    }
}
