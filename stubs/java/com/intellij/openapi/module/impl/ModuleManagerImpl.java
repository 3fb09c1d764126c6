// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a project's modules.
package com.intellij.openapi.module.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The modules of a project: by default one, named after the project, whose folder is the project's
 * base folder. Host side: {@link #addModule(String, String)} adds more.
 */
public class ModuleManagerImpl {
    private static final Map<Project, ModuleManagerImpl> MANAGERS = new WeakHashMap<>();

    private final Project project;
    private final List<Module> modules = new CopyOnWriteArrayList<>();

    private ModuleManagerImpl(Project project) {
        this.project = project;
        if (project.getBasePath() != null) {
            addModule(project.getName(), project.getBasePath());
        }
    }

    public static synchronized ModuleManagerImpl getInstance(Project project) {
        return MANAGERS.computeIfAbsent(project, ModuleManagerImpl::new);
    }

    public Module addModule(String name, String moduleDir) {
        VirtualFile moduleFile = new VirtualFile(new File(new File(moduleDir, ".idea"), name + ".iml"));
        Module module = new Module() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public Project getProject() {
                return project;
            }

            @Override
            public VirtualFile getModuleFile() {
                return moduleFile;
            }

            @Override
            public String toString() {
                return "Module(" + name + ")";
            }
        };
        modules.add(module);
        return module;
    }

    public Module[] getModules() {
        return modules.toArray(new Module[0]);
    }

    public Module findModuleByName(String name) {
        return modules.stream().filter(m -> m.getName().equals(name)).findFirst().orElse(null);
    }
}
