// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a tool-window tab.
package com.intellij.ui.content.impl;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.ui.content.Content;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Icon;
import javax.swing.JComponent;

/** The plain {@link Content}. */
public class ContentImpl extends UserDataHolderBase implements Content {
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private final JComponent component;
    private final boolean lockable;
    private String displayName;
    private String tabName;
    private String description;
    private Icon icon;
    private boolean closeable = true;
    private boolean pinned;

    public ContentImpl(JComponent component, String displayName, boolean isLockable) {
        this.component = component;
        this.displayName = displayName;
        this.lockable = isLockable;
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String displayName) {
        String old = this.displayName;
        this.displayName = displayName;
        changes.firePropertyChange("displayName", old, displayName);
    }

    @Override
    public String getTabName() {
        return tabName != null ? tabName : displayName;
    }

    @Override
    public void setTabName(String tabName) {
        String old = this.tabName;
        this.tabName = tabName;
        changes.firePropertyChange("tabName", old, tabName);
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        String old = this.description;
        this.description = description;
        changes.firePropertyChange("description", old, description);
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    public void setIcon(Icon icon) {
        Icon old = this.icon;
        this.icon = icon;
        changes.firePropertyChange("icon", old, icon);
    }

    @Override
    public boolean isCloseable() {
        return closeable;
    }

    @Override
    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    @Override
    public boolean isPinned() {
        return pinned;
    }

    @Override
    public void setPinned(boolean pinned) {
        this.pinned = lockable && pinned;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }

    /**
     * Here dispose only detaches the property listeners; the platform's content also disposes its
     * component when that component is Disposable.
     */
    @Override
    public void dispose() {
        for (PropertyChangeListener listener : changes.getPropertyChangeListeners()) {
            changes.removePropertyChangeListener(listener);
        }
    }

    @Override
    public String toString() {
        return "Content(" + displayName + ")";
    }
}
