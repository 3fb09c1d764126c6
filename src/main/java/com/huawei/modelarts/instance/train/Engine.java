package com.huawei.modelarts.instance.train;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One AI engine version ("engines" of the engine list response). Unknown response keys are
 * ignored. The specs that run it are fetched separately and kept locally.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Engine {
    @JsonProperty("engine_id")
    private long engineId;

    @JsonProperty("engine_name")
    private String engineName;

    @JsonProperty("engine_version")
    private String engineVersion;

    @JsonIgnore
    private List<Spec> specList;

    public long getEngineId() {
        return engineId;
    }

    public void setEngineId(long engineId) {
        this.engineId = engineId;
    }

    public String getEngineName() {
        return engineName;
    }

    public void setEngineName(String engineName) {
        this.engineName = engineName;
    }

    public String getEngineVersion() {
        return engineVersion;
    }

    public void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }

    public List<Spec> getSpecList() {
        return specList;
    }

    public void setSpecList(List<Spec> specList) {
        this.specList = specList;
    }
}
