// Stand-in for the IntelliJ Platform API (the host IDE, not available here): the debug session.
package com.intellij.xdebugger.impl;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.frame.XSuspendContext;

/** A debug session made by {@link com.intellij.xdebugger.XDebuggerManager#startSession}. */
public class XDebugSessionImpl implements XDebugSession {
    private final Project project;
    private final String sessionName;
    private XDebugProcess debugProcess;
    private XDebuggerEditorsProvider editorsProvider;
    private ExecutionConsole console;
    private RunContentDescriptor descriptor;
    private volatile XSuspendContext suspendContext;
    private volatile boolean stopped;

    public XDebugSessionImpl(ExecutionEnvironment environment) {
        project = environment.getProject();
        sessionName = environment.getRunProfile().getName();
    }

    /**
     * Takes the process's editors provider, console and process handler, and makes the content.
     * Ending the handler (e.g. the host's Stop) stops the session too.
     */
    public void init(XDebugProcess process) {
        debugProcess = process;
        editorsProvider = process.getEditorsProvider();
        console = process.createConsole();
        ProcessHandler handler = process.getProcessHandler();
        if (console instanceof ConsoleView) {
            ((ConsoleView) console).attachToProcess(handler);
        }
        handler.addProcessListener(new ProcessAdapter() {
            @Override
            public void processWillTerminate(ProcessEvent event, boolean willBeDestroyed) {
                stopProcess();
            }

            @Override
            public void processTerminated(ProcessEvent event) {
                stopProcess();
            }
        });
        descriptor = new RunContentDescriptor(console, handler, console == null ? null : console.getComponent(),
                sessionName);
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public XDebugProcess getDebugProcess() {
        return debugProcess;
    }

    public XDebuggerEditorsProvider getEditorsProvider() {
        return editorsProvider;
    }

    @Override
    public String getSessionName() {
        return sessionName;
    }

    @Override
    public RunContentDescriptor getRunContentDescriptor() {
        return descriptor;
    }

    @Override
    public ConsoleView getConsoleView() {
        return console instanceof ConsoleView ? (ConsoleView) console : null;
    }

    @Override
    public void positionReached(XSuspendContext suspendContext) {
        // This stub only records the context; the IntelliJ session also tells its session
        // listeners that it has paused.
        this.suspendContext = suspendContext;
    }

    @Override
    public XSuspendContext getSuspendContext() {
        return suspendContext;
    }

    @Override
    public boolean isPaused() {
        return suspendContext != null;
    }

    @Override
    public void resume() {
        XSuspendContext context = suspendContext;
        if (context != null && !stopped) {
            suspendContext = null;
            debugProcess.resume(context);
        }
    }

    @Override
    public void stop() {
        debugProcess.getProcessHandler().destroyProcess();
        stopProcess();
    }

    private void stopProcess() {
        synchronized (this) {
            if (stopped) {
                return;
            }
            stopped = true;
        }
        suspendContext = null;
        debugProcess.stop();
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }
}
