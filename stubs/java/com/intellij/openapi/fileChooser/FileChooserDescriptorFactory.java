// Stand-in for the IntelliJ Platform API (the host IDE, not available here): common chooser descriptors.
package com.intellij.openapi.fileChooser;

/** Descriptors for choosing one file or one folder. */
public class FileChooserDescriptorFactory {
    public static FileChooserDescriptor createSingleFileDescriptor() {
        return new FileChooserDescriptor(true, false, null);
    }

    public static FileChooserDescriptor createSingleFileDescriptor(String extension) {
        return new FileChooserDescriptor(true, false, extension);
    }

    public static FileChooserDescriptor createSingleFolderDescriptor() {
        return new FileChooserDescriptor(false, true, null);
    }

    public static FileChooserDescriptor createSingleFileOrFolderDescriptor() {
        return new FileChooserDescriptor(true, true, null);
    }
}
