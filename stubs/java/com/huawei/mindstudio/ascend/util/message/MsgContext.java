// Stand-in for the host's API (com.huawei.mindstudio; the host IDE is not available here):
// context of a start or stop message.
package com.huawei.mindstudio.ascend.util.message;

import com.intellij.execution.ui.ConsoleView;

/**
 * What a stop message carries: the console the run prints to.
 */
public class MsgContext {
    private ConsoleView consoleView;

    public ConsoleView getConsoleView() {
        return consoleView;
    }

    public void setConsoleView(ConsoleView consoleView) {
        this.consoleView = consoleView;
    }
}
