// Stand-in for the IntelliJ Platform API (the host IDE, not available here): action presentation.
package com.intellij.openapi.actionSystem;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Icon;

/**
 * Text, description, icon, visibility and enabled state of an action. Host side: menu items follow
 * changes through {@link #addPropertyChangeListener} ("text", "description", "icon", "visible",
 * "enabled").
 */
public class Presentation implements Cloneable {
    private PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private String text;
    private String description;
    private Icon icon;
    private boolean visible = true;
    private boolean enabled = true;

    public Presentation() {
    }

    public Presentation(String text) {
        this.text = text;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }

    public String getText() {
        return text;
    }

    /**
     * Stores the text exactly as given, whereas the IntelliJ Platform's setText treats an
     * ampersand as a mnemonic marker and strips it from the shown text.
     */
    public void setText(String text) {
        String old = this.text;
        this.text = text;
        changes.firePropertyChange("text", old, text);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        String old = this.description;
        this.description = description;
        changes.firePropertyChange("description", old, description);
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        Icon old = this.icon;
        this.icon = icon;
        changes.firePropertyChange("icon", old, icon);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        boolean old = this.visible;
        this.visible = visible;
        changes.firePropertyChange("visible", old, visible);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        boolean old = this.enabled;
        this.enabled = enabled;
        changes.firePropertyChange("enabled", old, enabled);
    }

    public void setEnabledAndVisible(boolean value) {
        setEnabled(value);
        setVisible(value);
    }

    /** A copy without listeners. */
    @Override
    public Presentation clone() {
        try {
            Presentation copy = (Presentation) super.clone();
            copy.changes = new PropertyChangeSupport(copy);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
