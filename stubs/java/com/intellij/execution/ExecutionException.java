// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a failure to start or run a process.
package com.intellij.execution;

/** Thrown when a run profile cannot be started. */
public class ExecutionException extends Exception {
    public ExecutionException(String message) {
        super(message);
    }

    public ExecutionException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public ExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
