package com.huawei.modelarts.ui;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
 * Shows a hint in a text field while it is empty and unfocused. The hint is the field's own text,
 * painted grey, so readers of the field compare its text with the hint to tell it from a value.
 */
public class JTextFieldHintListener implements FocusListener {
    private final String hintText;

    private final JTextField textField;

    /**
     * Puts the hint into the field at once when the field is empty.
     *
     * @param textField the field to watch
     * @param hintText text shown while the field is empty
     */
    public JTextFieldHintListener(JTextField textField, String hintText) {
        this.textField = textField;
        this.hintText = hintText;
        if (textField.getText().isEmpty()) {
            showHint();
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Clears the hint so the user types into an empty field.
        if (hintText.equals(textField.getText())) {
            textField.setText("");
        }
        textField.setForeground(Color.BLACK);
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (textField.getText().isEmpty()) {
            showHint();
        }
    }

    private void showHint() {
        textField.setForeground(Color.GRAY);
        textField.setText(hintText);
    }
}
