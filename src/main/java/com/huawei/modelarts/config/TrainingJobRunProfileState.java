/*
 * Runs a training job from the IDE and writes output to the ModelArts event log console, which
 * SingleInstance supplies per project. The runner-aware execute prints a start banner and the job
 * name to standard output and that console, then returns null. The executor-only overload calls
 * startProcess and wraps the resulting handler with the console and the default actions.
 * startProcess builds a TrainingJobProcessHandler around a GeneralCommandLine and attaches a
 * listener that removes itself once the process ends.
 */
package com.huawei.modelarts.config;

import com.huawei.modelarts.instance.MAEventLogWindow;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.train.TrainingJobRunConfig;
import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TrainingJobRunProfileState extends CommandLineState {

    /**
     * Must be non-null before the runner-aware execute, which reads the job name from it.
     */
    private TrainingJobRunConfig trainingJobConfigData;
    private Project project;
    private ExecutionEnvironment environment;

    public TrainingJobRunProfileState(@NotNull ExecutionEnvironment environment, @NotNull Project project, TrainingJobRunConfig trainingJobConfigData) {
        super(environment);
        this.trainingJobConfigData = trainingJobConfigData;
        this.project = project;
        this.environment = environment;
    }


    @Nullable
    @Override
    public ExecutionResult execute(Executor executor, @NotNull ProgramRunner runner) throws ExecutionException {
        // The console comes from the per-project event log window held by SingleInstance, so every
        // run prints into the same view rather than a fresh one.
        MAEventLogWindow maEventLogWindow = SingleInstance.getInstance().getMAEventLogWindow(project);
        ConsoleView consoleView = maEventLogWindow.getView();

        System.out.println("-----------start a training job-------------execute");
        System.out.println(trainingJobConfigData.getJobName());
        System.out.println(runner.getRunnerId());
        consoleView.print("-----------start a training job-------------\n", ConsoleViewContentType.NORMAL_OUTPUT);
        // The job name is printed without a trailing newline, so later output continues on the
        // same line.
        consoleView.print(trainingJobConfigData.getJobName(), ConsoleViewContentType.NORMAL_OUTPUT);

        // Returns no execution result, so no process or console is attached to this launch by the
        // state.
        return null;
    }

    @Override
    public ExecutionResult execute(Executor executor) throws ExecutionException {
        MAEventLogWindow maEventLogWindow = SingleInstance.getInstance().getMAEventLogWindow(project);
        ConsoleView consoleView = maEventLogWindow.getView();

        // The process handler must exist before the result is built, because both the result and
        // its actions refer to it.
        ProcessHandler processHandler = startProcess();
        // The actions from CommandLineState are created against the same console and handler.
        return new DefaultExecutionResult(consoleView, processHandler, createActions(consoleView, processHandler));
    }

    @Override
    @NotNull
    protected ProcessHandler startProcess() throws ExecutionException {
        GeneralCommandLine commandLine = createCommandLine();
        final ProcessHandler processHandler = new TrainingJobProcessHandler(commandLine, true);
        // The adapter only reacts to start and termination; all other events keep the default
        // behaviour.
        processHandler.addProcessListener(new ProcessAdapter() {
            @Override
            public void startNotified(@NotNull ProcessEvent event) {
                super.startNotified(event);
            }

            @Override
            public void processTerminated(@NotNull ProcessEvent event) {
                // Detaches the listener after termination so the handler holds no reference to it.
                processHandler.removeProcessListener(this);
            }
        });
        return processHandler;
    }

    private GeneralCommandLine createCommandLine(){
        // The command line is created with no executable or arguments set.
        return new GeneralCommandLine();
    }

    private void printMessage(){

    }
}
