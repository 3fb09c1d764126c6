/*
 * Registers an asynchronous program runner, under its own ID, for training-job run configurations.
 * execute creates an AsyncPromise for the run content descriptor and returns it.
 */
package com.huawei.modelarts.config.debug;

import com.huawei.modelarts.config.TrainingJobRunConfiguration;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.runners.AsyncProgramRunner;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

public class TrainingJobRunner extends AsyncProgramRunner<RunnerSettings> {
    public  static String RUNNING_ID= "ModelArts Training";
    @NotNull
    @Override
    protected Promise<RunContentDescriptor> execute(@NotNull ExecutionEnvironment executionEnvironment, @NotNull RunProfileState runProfileState) throws ExecutionException {
        AsyncPromise<RunContentDescriptor> promise=new AsyncPromise<RunContentDescriptor>();
        int i=0;
        while (i <= 10){
            i++;
            System.out.println("Training job runner");
            if(i==6){
                System.out.println("Training job  6");
            }
        }

        return promise;
    }

    @NotNull
    @Override
    public String getRunnerId() {
        // This ID differs from DebuggerRunner.DEBUG_ID, so this runner and the debug runner for
        // training jobs are registered separately.
        return RUNNING_ID;
    }

    @Override
    public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
        // Ignores executorId and accepts any TrainingJobRunConfiguration, the same test
        // TrainingJobDebugRunner applies.
        return profile instanceof TrainingJobRunConfiguration;
    }
}
