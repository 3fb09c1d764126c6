// Stand-in for the IntelliJ Platform API (the host IDE, not available here): file type.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

/** A kind of file. */
public interface FileType {
    String getName();

    String getDescription();

    String getDefaultExtension();

    Icon getIcon();

    boolean isBinary();
}
