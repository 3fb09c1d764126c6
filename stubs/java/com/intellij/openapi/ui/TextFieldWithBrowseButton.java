// Stand-in for the IntelliJ Platform API (the host IDE, not available here): text field with "..." button.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/** A text field and a "..." button; {@link #addBrowseFolderListener} makes the button pick a path. */
public class TextFieldWithBrowseButton extends JPanel {
    private final JTextField textField = new JTextField();
    private final JButton button = new JButton("...");

    public TextFieldWithBrowseButton() {
        super(new BorderLayout(2, 0));
        add(textField, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    public JTextField getTextField() {
        return textField;
    }

    public JButton getButton() {
        return button;
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }

    public void setEditable(boolean editable) {
        textField.setEditable(editable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
        button.setEnabled(enabled);
    }

    public void addActionListener(ActionListener listener) {
        button.addActionListener(listener);
    }

    /**
     * The button opens a file chooser (starting at the current path, else the project folder) and
     * puts the chosen path into the field.
     */
    public void addBrowseFolderListener(String title, String description, Project project,
                                        FileChooserDescriptor descriptor) {
        button.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle(title);
            chooser.setFileSelectionMode(descriptor.isChooseFiles() && descriptor.isChooseFolders()
                    ? JFileChooser.FILES_AND_DIRECTORIES
                    : descriptor.isChooseFolders() ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
            if (descriptor.getExtension() != null) {
                chooser.setFileFilter(new FileFilter() {
                    @Override
                    public boolean accept(File f) {
                        return f.isDirectory() || descriptor.isFileSelectable(f);
                    }

                    @Override
                    public String getDescription() {
                        return "*." + descriptor.getExtension();
                    }
                });
            }
            String current = getText().trim();
            File start = !current.isEmpty() ? new File(current)
                    : project != null && project.getBasePath() != null ? new File(project.getBasePath()) : null;
            if (start != null && start.exists()) {
                if (start.isDirectory() && descriptor.isChooseFolders()) {
                    chooser.setSelectedFile(start);
                } else if (start.isDirectory()) {
                    chooser.setCurrentDirectory(start);
                } else {
                    chooser.setSelectedFile(start);
                }
            }
            if (description != null) {
                // The description only becomes the Swing chooser's tooltip here, whereas IntelliJ
                // opens its own file chooser dialog and shows the description as text inside it.
                chooser.setToolTipText(description);
            }
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null
                    && descriptor.isFileSelectable(chooser.getSelectedFile())) {
                setText(chooser.getSelectedFile().getAbsolutePath());
            }
        });
    }
}
