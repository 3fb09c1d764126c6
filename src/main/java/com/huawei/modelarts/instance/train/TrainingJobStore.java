/*
 * Persists the training-job map across IDE sessions as an IntelliJ PersistentStateComponent stored
 * in modelarts-toolkit-training-jobs.xml. The platform calls getState to save and loadState to
 * restore, and the map accessors delegate to the single wrapper.
 */
package com.huawei.modelarts.instance.train;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name = "TrainingJobStore", storages = {@Storage("modelarts-toolkit-training-jobs.xml")})
public class TrainingJobStore implements PersistentStateComponent<TrainingJobWrapper> {
    // Initialized eagerly so getState and the map accessors have an object before any state is
    // loaded.
    private TrainingJobWrapper trainingJobWrapper = new TrainingJobWrapper();

    @Nullable
    @Override
    public TrainingJobWrapper getState() {
        return trainingJobWrapper;
    }

    @Override
    public void loadState(@NotNull TrainingJobWrapper state) {
        // Copies the loaded fields into the existing wrapper instead of replacing the reference,
        // so getState keeps returning the same instance.
        XmlSerializerUtil.copyBean(state, trainingJobWrapper);
    }

    public Map<String, Map<String, List<TrainingJob>>> getTrainingJobMap() {
        return this.trainingJobWrapper.getTrainingJobMap();
    }

    public void setTrainingJobMap(Map<String, Map<String, List<TrainingJob>>> trainingJobMap) {
        this.trainingJobWrapper.setTrainingJobMap(trainingJobMap);
    }
}
