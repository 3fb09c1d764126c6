// Stand-in for the IntelliJ Platform API (the host IDE, not available here): background option.
package com.intellij.openapi.progress;

/** Whether a task starts in the background. */
public interface PerformInBackgroundOption {
    PerformInBackgroundOption ALWAYS_BACKGROUND = () -> true;
    PerformInBackgroundOption DEAF = () -> false;

    boolean shouldStartInBackground();
}
