// Stand-in for the IntelliJ Platform API (the host IDE, not available here): the process side of a debug session.
package com.intellij.xdebugger;

import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.frame.XSuspendContext;

/** What a debugger does for its session; subclasses override the steps they support. */
public abstract class XDebugProcess {
    private final XDebugSession session;
    private ProcessHandler processHandler;

    protected XDebugProcess(XDebugSession session) {
        this.session = session;
    }

    public final XDebugSession getSession() {
        return session;
    }

    public abstract XDebuggerEditorsProvider getEditorsProvider();

    /** Called once the session is set up, before the runner returns its content. */
    public void sessionInitialized() {
    }

    /** The console the session shows; by default a new text console. */
    public ExecutionConsole createConsole() {
        return TextConsoleBuilderFactory.getInstance().createBuilder(session.getProject()).getConsole();
    }

    /** The debugged process, or null for one that ends when the session stops. */
    protected ProcessHandler doGetProcessHandler() {
        return null;
    }

    public final synchronized ProcessHandler getProcessHandler() {
        if (processHandler == null) {
            processHandler = doGetProcessHandler();
            if (processHandler == null) {
                processHandler = new DefaultDebugProcessHandler();
            }
        }
        return processHandler;
    }

    /** Continues after a pause at the given context. */
    public void resume(XSuspendContext context) {
    }

    /** Called when the session stops, before its process is ended. */
    public void stop() {
    }
}
