// Stand-in for the IntelliJ Platform API (the host IDE, not available here): command-line field.
package com.intellij.ui;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/** A one-line field for program arguments, with a button that edits them in a larger dialog. */
public class RawCommandLineEditor extends JPanel {
    private final JTextField textField = new JTextField();
    private String dialogCaption = "Command Line";

    public RawCommandLineEditor() {
        super(new BorderLayout(2, 0));
        JButton expand = new JButton("...");
        expand.addActionListener(e -> {
            JTextArea area = new JTextArea(textField.getText(), 8, 50);
            area.setLineWrap(true);
            if (JOptionPane.showConfirmDialog(this, new JScrollPane(area), dialogCaption,
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
                textField.setText(area.getText().replace('\n', ' ').trim());
            }
        });
        add(textField, BorderLayout.CENTER);
        add(expand, BorderLayout.EAST);
    }

    public JTextField getTextField() {
        return textField;
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }

    public void setDialogCaption(String caption) {
        dialogCaption = caption;
    }
}
