// Stand-in for the IntelliJ Platform API (the host IDE, not available here): creates the process of a debug session.
package com.intellij.xdebugger;

import com.intellij.execution.ExecutionException;

/** Creates the debug process of a session being started. */
public abstract class XDebugProcessStarter {
    public abstract XDebugProcess start(XDebugSession session) throws ExecutionException;
}
