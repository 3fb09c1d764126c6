// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a kind of run configuration.
package com.intellij.execution.configurations;

import javax.swing.Icon;

/** A kind of run configuration, registered in plugin.xml as {@code configurationType}. */
public interface ConfigurationType {
    String getDisplayName();

    String getConfigurationTypeDescription();

    Icon getIcon();

    String getId();

    ConfigurationFactory[] getConfigurationFactories();
}
