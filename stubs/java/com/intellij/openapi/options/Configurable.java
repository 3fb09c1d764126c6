// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a page of the Settings dialog.
package com.intellij.openapi.options;

import javax.swing.JComponent;

/**
 * A Settings page: the host calls {@link #createComponent()}, then {@link #reset()}; it enables
 * Apply while {@link #isModified()}, calls {@link #apply()} and finally {@link #disposeUIResources()}.
 */
public interface Configurable {
    String getDisplayName();

    JComponent createComponent();

    boolean isModified();

    void apply() throws ConfigurationException;

    default void reset() {
    }

    default void disposeUIResources() {
    }

    default JComponent getPreferredFocusedComponent() {
        return null;
    }
}
