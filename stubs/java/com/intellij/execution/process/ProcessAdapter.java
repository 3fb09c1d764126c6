// Stand-in for the IntelliJ Platform API (the host IDE, not available here): the process listener base class.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

/** A {@link ProcessListener} whose methods do nothing until overridden. */
public abstract class ProcessAdapter implements ProcessListener {
    @Override
    public void startNotified(ProcessEvent event) {
    }

    @Override
    public void processTerminated(ProcessEvent event) {
    }

    @Override
    public void processWillTerminate(ProcessEvent event, boolean willBeDestroyed) {
    }

    @Override
    public void onTextAvailable(ProcessEvent event, Key outputType) {
    }
}
