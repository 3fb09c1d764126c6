// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a project's tool windows.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * The tool windows of one project. Host side: {@link #addListener(Listener)} learns of windows
 * registered at any time (plugin.xml's or the plug-in's own) and of requests to show one; put
 * {@link ToolWindow#getComponent()} into the frame.
 */
public class ToolWindowManager {
    private static final Map<Project, ToolWindowManager> MANAGERS = new WeakHashMap<>();

    private final Map<String, ToolWindow> windows = new ConcurrentHashMap<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /** Host-side callbacks, always on the EDT. */
    public interface Listener {
        void toolWindowRegistered(ToolWindow toolWindow);

        default void toolWindowShown(ToolWindow toolWindow) {
        }
    }

    public static synchronized ToolWindowManager getInstance(Project project) {
        return MANAGERS.computeIfAbsent(project, p -> new ToolWindowManager());
    }

    /** Host side. Windows already registered are reported to the new listener too. */
    public synchronized void addListener(Listener listener) {
        List<ToolWindow> existing = List.copyOf(windows.values());
        listeners.add(listener);
        SwingUtilities.invokeLater(() -> existing.forEach(listener::toolWindowRegistered));
    }

    public ToolWindow getToolWindow(String id) {
        return id == null ? null : windows.get(id);
    }

    public String[] getToolWindowIds() {
        return windows.keySet().toArray(new String[0]);
    }

    /** Registers a new tool window; an id already registered gives the existing window. */
    public synchronized ToolWindow registerToolWindow(String id, boolean canCloseContent, ToolWindowAnchor anchor) {
        ToolWindow existing = windows.get(id);
        if (existing != null) {
            return existing;
        }
        ToolWindow window = new ToolWindow(this, id, canCloseContent, anchor);
        windows.put(id, window);
        List<Listener> current = List.copyOf(listeners);
        SwingUtilities.invokeLater(() -> current.forEach(l -> l.toolWindowRegistered(window)));
        return window;
    }

    public ToolWindow registerToolWindow(String id, boolean canCloseContent, ToolWindowAnchor anchor,
                                         boolean secondary) {
        return registerToolWindow(id, canCloseContent, anchor);
    }

    void fireShown(ToolWindow window) {
        listeners.forEach(l -> l.toolWindowShown(window));
    }
}
