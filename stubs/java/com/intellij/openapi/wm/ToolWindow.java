// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a tool window.
package com.intellij.openapi.wm;

import com.intellij.ui.content.ContentManager;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A tool window: its tabs are its {@link ContentManager}'s contents. Host side:
 * {@link #getComponent()} is the Swing view (a JTabbedPane of the contents); {@link #show} and
 * {@link #activate} tell the {@link ToolWindowManager}'s listeners to bring it to front.
 */
public class ToolWindow {
    private final ToolWindowManager manager;
    private final String id;
    private final ToolWindowAnchor anchor;
    private final ContentManager contentManager;
    private volatile boolean visible;
    private volatile Icon icon;
    private volatile String title;

    ToolWindow(ToolWindowManager manager, String id, boolean canCloseContents, ToolWindowAnchor anchor) {
        this.manager = manager;
        this.id = id;
        this.anchor = anchor;
        this.contentManager = new ContentManager(canCloseContents);
    }

    public String getId() {
        return id;
    }

    public ToolWindowAnchor getAnchor() {
        return anchor;
    }

    public ContentManager getContentManager() {
        return contentManager;
    }

    public JComponent getComponent() {
        return contentManager.getComponent();
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Shows the window, then runs {@code runnable} (may be null) on the EDT. */
    public void show(Runnable runnable) {
        visible = true;
        SwingUtilities.invokeLater(() -> {
            manager.fireShown(this);
            if (runnable != null) {
                runnable.run();
            }
        });
    }

    public void activate(Runnable runnable) {
        show(runnable);
    }

    public void hide(Runnable runnable) {
        visible = false;
        if (runnable != null) {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
