// Stand-in for the IntelliJ Platform API (the host IDE, not available here): text field.
package com.intellij.ui.components;

import javax.swing.JTextField;

/** The platform's text field. */
public class JBTextField extends JTextField {
    public JBTextField() {
    }

    public JBTextField(String text) {
        super(text);
    }
}
