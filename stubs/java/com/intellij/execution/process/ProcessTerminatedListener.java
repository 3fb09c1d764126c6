// Stand-in for the IntelliJ Platform API (the host IDE, not available here): reports a process's exit code in its output.
package com.intellij.execution.process;

/** Prints "Process finished with exit code N" as system output when the process ends. */
public final class ProcessTerminatedListener extends ProcessAdapter {
    private ProcessTerminatedListener() {
    }

    public static void attach(ProcessHandler processHandler) {
        processHandler.addProcessListener(new ProcessTerminatedListener());
    }

    @Override
    public void processTerminated(ProcessEvent event) {
        ProcessHandler handler = event.getProcessHandler();
        handler.removeProcessListener(this);
        if (handler.getExitCode() == null) {
            return;
        }
        handler.notifyTextAvailable(System.lineSeparator() + "Process finished with exit code " + event.getExitCode()
                + System.lineSeparator(), ProcessOutputTypes.SYSTEM);
    }
}
