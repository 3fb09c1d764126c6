/*
 * Registers the ModelArts training-job run configuration kind with the IDE, giving its display
 * name, description, icon and identifier, and exposing one factory that builds its configurations.
 */
package com.huawei.modelarts.config;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * 训练作业配置类型
 *
 */
public class TrainingJobConfigurationType implements ConfigurationType {
    @NotNull
    @Override
    public String getDisplayName() {
        return "ModelArts Training Job";
    }

    @Nls
    @Override
    public String getConfigurationTypeDescription() {
        return "Training Job Configuration of ModelArts on Huawei Cloud";
    }

    @Override
    public Icon getIcon() {
        // The icon is loaded from the plugin's resources by this absolute path.
        return IconLoader.getIcon("/icons/modelarts_logo.svg");
    }

    @NotNull
    @Override
    public String getId() {
        // Stored configurations are matched to this type by this identifier.
        return "MODELARTS_TRAINING_JOB_CONFIGURATION";
    }

    @Override
    public ConfigurationFactory[] getConfigurationFactories() {
        // Each call builds a new factory that wraps this type instance.
        return new ConfigurationFactory[]{new TrainingJobConfigurationFactory(this)};
    }
}
