// Stand-in for the IntelliJ Platform API (the host IDE, not available here): what a run shows.
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

/** The component a run shows in its tab. */
public interface ExecutionConsole extends Disposable {
    JComponent getComponent();

    default JComponent getPreferredFocusableComponent() {
        return getComponent();
    }
}
