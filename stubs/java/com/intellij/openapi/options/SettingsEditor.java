// Stand-in for the IntelliJ Platform API (the host IDE, not available here): the editor of a settings object.
package com.intellij.openapi.options;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

/**
 * Edits a settings object (e.g. a run configuration). The host shows {@link #getComponent()},
 * fills it with {@link #resetFrom} and stores it back with {@link #applyTo}.
 */
public abstract class SettingsEditor<Settings> implements Disposable {
    private JComponent component;

    protected abstract void resetEditorFrom(Settings settings);

    protected abstract void applyEditorTo(Settings settings) throws ConfigurationException;

    protected abstract JComponent createEditor();

    /** The editor's component, created on the first call. */
    public final JComponent getComponent() {
        if (component == null) {
            component = createEditor();
        }
        return component;
    }

    public final void resetFrom(Settings settings) {
        getComponent();
        resetEditorFrom(settings);
    }

    public final void applyTo(Settings settings) throws ConfigurationException {
        getComponent();
        applyEditorTo(settings);
    }

    protected void disposeEditor() {
    }

    @Override
    public final void dispose() {
        disposeEditor();
        component = null;
    }
}
