// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a console of coloured text.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

/** A read-only text console; printing is allowed from any thread. */
public interface ConsoleView extends ExecutionConsole {
    void print(String text, ConsoleViewContentType contentType);

    void clear();

    /** Prints everything the process writes from now on. */
    void attachToProcess(ProcessHandler processHandler);
}
