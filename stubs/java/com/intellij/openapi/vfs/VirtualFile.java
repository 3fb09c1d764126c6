// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a file of the IDE's file system.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

/** A local file. Host side: {@code new VirtualFile(file)}. */
public class VirtualFile {
    private final File file;

    public VirtualFile(File file) {
        this.file = file.getAbsoluteFile();
    }

    /** The java.io.File behind this file. */
    public File getIoFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    public String getExtension() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1);
    }

    /** The path with '/' separators. */
    public String getPath() {
        return file.getPath().replace(File.separatorChar, '/');
    }

    public String getCanonicalPath() {
        try {
            return file.getCanonicalPath().replace(File.separatorChar, '/');
        } catch (IOException e) {
            return getPath();
        }
    }

    /** The path as the OS shows it. */
    public String getPresentableUrl() {
        return file.getPath();
    }

    public String getUrl() {
        return "file://" + getPath();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isValid() {
        // Validity here is a fresh disk check on every call, whereas an IntelliJ VirtualFile stays
        // valid until the virtual file system learns of the deletion, which can lag behind the
        // disk.
        return file.exists();
    }

    public long getLength() {
        return file.length();
    }

    public VirtualFile getParent() {
        File parent = file.getParentFile();
        return parent == null ? null : new VirtualFile(parent);
    }

    public VirtualFile[] getChildren() {
        File[] children = file.listFiles();
        if (children == null) {
            return new VirtualFile[0];
        }
        Arrays.sort(children);
        return Arrays.stream(children).map(VirtualFile::new).toArray(VirtualFile[]::new);
    }

    public VirtualFile findChild(String name) {
        File child = new File(file, name);
        return child.exists() ? new VirtualFile(child) : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VirtualFile && Objects.equals(file, ((VirtualFile) o).file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return "file://" + getPath();
    }
}
