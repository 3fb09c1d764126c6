/*
 * Holds one training job's settings for the IDE. The data is a TrainingJobRunConfig that the
 * platform's XML serializer reads from and writes to the stored configuration. It is edited
 * through TrainJobRunConfigEditor and handed to TrainingJobRunProfileState when the job is
 * launched.
 */
package com.huawei.modelarts.config;

import com.huawei.modelarts.instance.train.TrainingJobRunConfig;
import com.huawei.modelarts.ui.TrainJobRunConfigEditor;
import com.intellij.configurationStore.XmlSerializer;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 训练作业运行配置
 */
public class TrainingJobRunConfiguration extends RunConfigurationBase {

    /**
     * Null until readExternal, writeExternal or the setter assigns it, and getState passes on
     * whatever value it holds at that moment.
     */
    public TrainingJobRunConfig trainingJobConfigData;
    private Project project;

    protected TrainingJobRunConfiguration(@NotNull Project project, TrainingJobConfigurationFactory factory, String name) {
        super(project, factory, name);
        this.project = project;
    }

    @NotNull
    @Override
    public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        // Each call creates a new editor bound to the project captured at construction.
        return new TrainJobRunConfigEditor(project);
    }

    @Nullable
    @Override
    public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) {
        TrainingJobRunProfileState state = new TrainingJobRunProfileState(environment, this.getProject(), trainingJobConfigData);
        // Gives the state a plain text console builder for the same project.
        state.setConsoleBuilder(TextConsoleBuilderFactory.getInstance().createBuilder(this.getProject()));
        return state;
    }

    @Override
    public void readExternal(@NotNull Element element) throws InvalidDataException {
        // Replaces the whole data object with a new one built from the element's contents,
        // discarding any earlier instance.
        trainingJobConfigData = XmlSerializer.deserialize(element, TrainingJobRunConfig.class);
    }

    @Override
    public void writeExternal(@NotNull Element element) {
        // Ensures there is an object to serialize, so a configuration that was never read saves
        // default TrainingJobRunConfig values and then keeps that new instance as its data.
        if (trainingJobConfigData == null) {
            trainingJobConfigData = new TrainingJobRunConfig();
        }
        XmlSerializer.serializeObjectInto(trainingJobConfigData, element);
    }

    @Override
    public void onNewConfigurationCreated() {
        super.onNewConfigurationCreated();
    }

    public TrainingJobRunConfig getTrainingJobConfigData() {
        return trainingJobConfigData;
    }

    public void setTrainingJobConfigData(TrainingJobRunConfig trainingJobConfigData) {
        this.trainingJobConfigData = trainingJobConfigData;
    }
}
