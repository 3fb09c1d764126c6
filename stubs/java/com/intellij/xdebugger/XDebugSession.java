// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a debug session.
package com.intellij.xdebugger;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.frame.XSuspendContext;

/** A running debug session and the content it shows. */
public interface XDebugSession {
    Project getProject();

    XDebugProcess getDebugProcess();

    String getSessionName();

    /** What the host shows for this session (its console in a tab). */
    RunContentDescriptor getRunContentDescriptor();

    /** The session's console, or null when the process made another kind of console. */
    ConsoleView getConsoleView();

    /** The process stopped at the given context; the session is paused until {@link #resume()}. */
    void positionReached(XSuspendContext suspendContext);

    XSuspendContext getSuspendContext();

    boolean isPaused();

    void resume();

    /** Stops the process and ends the session; may be called from any thread. */
    void stop();

    boolean isStopped();
}
