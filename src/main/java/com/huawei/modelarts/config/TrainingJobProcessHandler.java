package com.huawei.modelarts.config;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.util.Key;

import java.io.OutputStream;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Process handler of a training-job run. The command line is started only when the run starts
 * (startNotify), so a command line that names no program ends the run at once with a message
 * instead of failing it. The started process's output and exit code reach this handler's
 * listeners.
 */
public class TrainingJobProcessHandler extends ProcessHandler {
    private final GeneralCommandLine commandLine;

    /**
     * True ends the process and its children forcibly on destroy; false asks them to end.
     */
    private final boolean killForcibly;

    private volatile Process process;

    public TrainingJobProcessHandler(@NotNull GeneralCommandLine commandLine, boolean killForcibly) {
        this.commandLine = commandLine;
        this.killForcibly = killForcibly;
    }

    @Override
    public void startNotify() {
        if (isStartNotified()) {
            return;
        }
        super.startNotify();
        if (isProcessTerminated()) {
            return;
        }
        if (StringUtils.isEmpty(commandLine.getExePath())) {
            notifyTextAvailable("No command to run." + System.lineSeparator(), ProcessOutputTypes.SYSTEM);
            notifyProcessTerminated(0);
            return;
        }
        try {
            process = commandLine.createProcess();
        } catch (ExecutionException e) {
            notifyTextAvailable(e.getMessage() + System.lineSeparator(), ProcessOutputTypes.STDERR);
            notifyProcessTerminated(-1);
            return;
        }
        // The OS handler reads stdout and stderr and waits for the exit; both are passed on here.
        OSProcessHandler osProcessHandler = new OSProcessHandler(process, commandLine.getCommandLineString(),
                commandLine.getCharset());
        osProcessHandler.addProcessListener(new ProcessAdapter() {
            @Override
            public void onTextAvailable(ProcessEvent event, Key outputType) {
                notifyTextAvailable(event.getText(), outputType);
            }

            @Override
            public void processTerminated(ProcessEvent event) {
                notifyProcessTerminated(event.getExitCode());
            }
        });
        osProcessHandler.startNotify();
    }

    @Override
    protected void destroyProcessImpl() {
        Process running = process;
        if (running == null) {
            // Not started (or nothing to start): the run ends here.
            notifyProcessTerminated(-1);
            return;
        }
        // The exit is reported by the OS handler's waiter once the process is gone.
        if (killForcibly) {
            running.descendants().forEach(ProcessHandle::destroyForcibly);
            running.destroyForcibly();
        } else {
            running.descendants().forEach(ProcessHandle::destroy);
            running.destroy();
        }
    }

    @Override
    protected void detachProcessImpl() {
        notifyProcessDetached();
    }

    @Override
    public boolean detachIsDefault() {
        return false;
    }

    @Override
    public OutputStream getProcessInput() {
        Process running = process;
        return running == null ? null : running.getOutputStream();
    }
}
