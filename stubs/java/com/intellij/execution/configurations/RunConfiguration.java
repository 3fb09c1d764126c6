// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a named, editable, stored run profile.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;

import org.jdom.Element;

/** A run profile the user names, edits in a {@link SettingsEditor} and the host stores as XML. */
public interface RunConfiguration extends RunProfile, Cloneable {
    ConfigurationFactory getFactory();

    default ConfigurationType getType() {
        return getFactory().getType();
    }

    Project getProject();

    void setName(String name);

    SettingsEditor<? extends RunConfiguration> getConfigurationEditor();

    RunConfiguration clone();

    /** Throws when the settings cannot run. */
    default void checkConfiguration() throws ConfigurationException {
    }

    void readExternal(Element element) throws InvalidDataException;

    void writeExternal(Element element);

    /** Called once when the user adds a configuration (not when one is loaded). */
    default void onNewConfigurationCreated() {
    }
}
