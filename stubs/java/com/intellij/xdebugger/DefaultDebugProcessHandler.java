// Stand-in for the IntelliJ Platform API (the host IDE, not available here): the process of a debug session without an OS process.
package com.intellij.xdebugger;

import com.intellij.execution.process.ProcessHandler;

import java.io.OutputStream;

/** Stands for a debug session without its own OS process: destroying it just ends it. */
public class DefaultDebugProcessHandler extends ProcessHandler {
    @Override
    protected void destroyProcessImpl() {
        notifyProcessTerminated(0);
    }

    @Override
    protected void detachProcessImpl() {
        notifyProcessDetached();
    }

    @Override
    public boolean detachIsDefault() {
        return true;
    }

    @Override
    public OutputStream getProcessInput() {
        return null;
    }
}
