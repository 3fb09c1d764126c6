// Stand-in for the IntelliJ Platform API (the host IDE, not available here): status-bar text.
package com.intellij.openapi.wm.impl.status;

import javax.swing.JLabel;

/** A label-like status-bar component showing one text ({@code setText}/{@code getText}). */
public class TextPanel extends JLabel {
    public TextPanel() {
        super("", LEADING);
    }
}
