/*
 * Supplies the IDE with training-job run configurations for the type that passes itself to the
 * constructor. New templates are TrainingJobRunConfiguration instances bound to the project and
 * named "demo". Copies made from a template go through the platform's default unchanged.
 */
package com.huawei.modelarts.config;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 训练作业配置工厂
 *
 */
public class TrainingJobConfigurationFactory extends ConfigurationFactory {
    private static final String FACTORY_NAME = "Training job configuration factory";

    protected TrainingJobConfigurationFactory(TrainingJobConfigurationType type) {
        super(type);
    }

    @NotNull
    @Override
    public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        System.out.println("createTemplateConfiguration");
        // The template starts with no configuration data until it is read from XML, saved, or
        // given data through its setter.
        return new TrainingJobRunConfiguration(project, this, "demo");
    }

    @Override
    public String getName() {
        return FACTORY_NAME;
    }

    @NotNull
    @Override
    public RunConfiguration createConfiguration(@Nullable String name, @NotNull RunConfiguration template) {
        return super.createConfiguration(name, template);
    }
}
