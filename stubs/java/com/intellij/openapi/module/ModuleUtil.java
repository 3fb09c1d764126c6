// Stand-in for the IntelliJ Platform API (the host IDE, not available here): module lookup.
package com.intellij.openapi.module;

import com.intellij.openapi.module.impl.ModuleManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** Finds the module a file belongs to. */
public class ModuleUtil {
    /** The module with the deepest folder that holds {@code file}, or null. */
    public static Module findModuleForFile(VirtualFile file, Project project) {
        String path = file.getCanonicalPath();
        Module best = null;
        int bestLength = -1;
        for (Module module : ModuleManagerImpl.getInstance(project).getModules()) {
            String dir = module.getModuleFile().getParent().getParent().getCanonicalPath();
            if ((path.equals(dir) || path.startsWith(dir + "/")) && dir.length() > bestLength) {
                best = module;
                bestLength = dir.length();
            }
        }
        return best;
    }
}
