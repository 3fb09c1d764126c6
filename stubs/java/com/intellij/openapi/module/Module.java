// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a project module.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** A module of a project; its folder is the one holding the folder of its module file. */
public interface Module {
    String getName();

    Project getProject();

    /** {@code <module folder>/.idea/<name>.iml} (need not exist). */
    VirtualFile getModuleFile();
}
