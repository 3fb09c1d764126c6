// Stand-in for the IntelliJ Platform API (the host IDE, not available here): cancellation signal.
package com.intellij.openapi.progress;

/** Thrown by {@link ProgressIndicator#checkCanceled()} once the indicator is cancelled. */
public class ProcessCanceledException extends RuntimeException {
    public ProcessCanceledException() {
        super("Canceled");
    }
}
