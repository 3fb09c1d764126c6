/*
 * Provides a run-configuration state that starts an OS process from the command line given by
 * createCommandLine. startProcess wraps that process in an OSProcessHandler labelled with the
 * command-line string and charset. It attaches ProcessTerminatedListener so the run console
 * reports the exit code when the process ends.
 */
package com.huawei.modelarts.config;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.runners.ExecutionEnvironment;

import org.jetbrains.annotations.NotNull;

public class MyCommandLineState extends CommandLineState {
    
    public MyCommandLineState(ExecutionEnvironment environment) {
        super(environment);
    }
    
    @NotNull
    @Override
    protected ProcessHandler startProcess() throws ExecutionException {
        GeneralCommandLine commandLine = createCommandLine();
        // If createProcess cannot start the process it throws ExecutionException, which passes
        // straight out of startProcess.
        OSProcessHandler processHandler = new OSProcessHandler(commandLine.createProcess(), commandLine.getCommandLineString(), commandLine.getCharset());
        ProcessTerminatedListener.attach(processHandler);
        return processHandler;
    }
    
    // No executable or parameters are set on the command line.
    private GeneralCommandLine createCommandLine() {
        return new GeneralCommandLine();
    }
}
