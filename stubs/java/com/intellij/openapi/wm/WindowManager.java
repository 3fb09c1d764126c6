// Stand-in for the IntelliJ Platform API (the host IDE, not available here): project frames.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

/** Gives each project's {@link StatusBar} (host side: put its {@code getComponent()} in the frame). */
public class WindowManager {
    private static final WindowManager INSTANCE = new WindowManager();

    private final Map<Project, StatusBar> statusBars = new WeakHashMap<>();

    public static WindowManager getInstance() {
        return INSTANCE;
    }

    public synchronized StatusBar getStatusBar(Project project) {
        return project == null ? null : statusBars.computeIfAbsent(project, p -> new StatusBar());
    }
}
