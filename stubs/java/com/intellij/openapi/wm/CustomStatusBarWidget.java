// Stand-in for the IntelliJ Platform API (the host IDE, not available here): widget with own component.
package com.intellij.openapi.wm;

import javax.swing.JComponent;

/** A status-bar widget that draws itself. */
public interface CustomStatusBarWidget extends StatusBarWidget {
    JComponent getComponent();
}
