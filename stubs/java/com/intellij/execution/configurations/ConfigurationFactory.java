// Stand-in for the IntelliJ Platform API (the host IDE, not available here): the factory of run configurations of one type.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;

/** Creates run configurations of one {@link ConfigurationType}. */
public abstract class ConfigurationFactory {
    private final ConfigurationType type;

    protected ConfigurationFactory(ConfigurationType type) {
        this.type = type;
    }

    /** The configuration new ones of this factory are copied from. */
    public abstract RunConfiguration createTemplateConfiguration(Project project);

    /** A copy of the template under the given name. */
    public RunConfiguration createConfiguration(String name, RunConfiguration template) {
        RunConfiguration configuration = template.clone();
        configuration.setName(name);
        return configuration;
    }

    public ConfigurationType getType() {
        return type;
    }

    public String getName() {
        return type.getDisplayName();
    }

    public String getId() {
        return getName();
    }

    public Icon getIcon() {
        return type.getIcon();
    }
}
