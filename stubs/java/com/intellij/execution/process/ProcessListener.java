// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a listener of a process handler.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.util.EventListener;

/** Told when a process starts, prints, is about to end and has ended. */
public interface ProcessListener extends EventListener {
    default void startNotified(ProcessEvent event) {
    }

    default void processTerminated(ProcessEvent event) {
    }

    default void processWillTerminate(ProcessEvent event, boolean willBeDestroyed) {
    }

    default void onTextAvailable(ProcessEvent event, Key outputType) {
    }
}
