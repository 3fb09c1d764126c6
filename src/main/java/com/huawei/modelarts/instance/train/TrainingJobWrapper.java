/*
 * Holds the persisted job map as a bean with a no-argument constructor and a getter/setter pair,
 * the shape XmlSerializerUtil copies and the store serializes.
 */
package com.huawei.modelarts.instance.train;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainingJobWrapper {
    /**
     * Starts empty so a store with no saved state still returns a non-null map.
     */
    private Map<String, Map<String, List<TrainingJob>>> trainingJobMap = new HashMap<>();

    public TrainingJobWrapper() {
    }

    public Map<String, Map<String, List<TrainingJob>>> getTrainingJobMap() {
        return trainingJobMap;
    }

    public void setTrainingJobMap(Map<String, Map<String, List<TrainingJob>>> trainingJobMap) {
        this.trainingJobMap = trainingJobMap;
    }
}
