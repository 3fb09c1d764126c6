// Stand-in for the IntelliJ Platform API (the host IDE, not available here): what a file chooser offers.
package com.intellij.openapi.fileChooser;

import java.io.File;

/** Whether files and/or folders may be chosen, optionally only files with one extension. */
public class FileChooserDescriptor {
    private final boolean chooseFiles;
    private final boolean chooseFolders;
    private final String extension;
    private String title;
    private String description;

    public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, String extension) {
        this.chooseFiles = chooseFiles;
        this.chooseFolders = chooseFolders;
        this.extension = extension;
    }

    public boolean isChooseFiles() {
        return chooseFiles;
    }

    public boolean isChooseFolders() {
        return chooseFolders;
    }

    public String getExtension() {
        return extension;
    }

    public boolean isFileSelectable(File file) {
        if (file.isDirectory()) {
            return chooseFolders;
        }
        return chooseFiles && (extension == null || file.getName().toLowerCase().endsWith("." + extension.toLowerCase()));
    }

    public String getTitle() {
        return title;
    }

    public FileChooserDescriptor withTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public FileChooserDescriptor withDescription(String description) {
        this.description = description;
        return this;
    }
}
