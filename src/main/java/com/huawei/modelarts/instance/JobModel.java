package com.huawei.modelarts.instance;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Job model
 *
 */
public class JobModel {
    /**
     * The JsonProperty names set the snake_case keys Jackson reads and writes, so renaming a Java
     * field does not change its key. description has no annotation and keeps its own name as key.
     * Every field starts as "", so getters return empty strings rather than null until a setter
     * stores something else.
     */
    @JsonProperty("model_name")
    private String modelName = "";

    @JsonProperty("model_version")
    private String modelVersion = "";

    /**
     * location where the model is generated
     */
    @JsonProperty("source_location")
    private String sourceLocation = "";

    /**
     * model description
     */
    private String description = "";

    @JsonProperty("source_job_id")
    private String sourceJobId = "";

    @JsonProperty("source_job_version")
    private String sourceJobVersion = "";

    @JsonProperty("model_type")
    private String modelType = "";

    @JsonProperty("execution_code")
    private String executionCode = "";

    /**
     * These accessors sit above their field, but Jackson still links them to initialConfig, so the
     * property is read and written as initial_config.
     */
    public String getInitialConfig() {
        return initialConfig;
    }

    public void setInitialConfig(String initialConfig) {
        this.initialConfig = initialConfig;
    }

    /**
     * Like the other fields, this defaults to "". setInitialConfig can replace it with null, which
     * is then stored as given.
     */
    @JsonProperty("initial_config")
    private String initialConfig = "";


    /**
     * Get modelName.
     *
     * @return value of modelName
     */
    public String getModelName() {
        return modelName;
    }

    /**
     * Set modelName.
     *
     * @param modelName modelName.
     */
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Get modelVersion.
     *
     * @return value of modelVersion
     */
    public String getModelVersion() {
        return modelVersion;
    }

    /**
     * Set modelVersion.
     *
     * @param modelVersion modelVersion.
     */
    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    /**
     * Get sourceLocation.
     *
     * @return value of sourceLocation
     */
    public String getSourceLocation() {
        return sourceLocation;
    }

    /**
     * Set sourceLocation.
     *
     * @param sourceLocation sourceLocation.
     */
    public void setSourceLocation(String sourceLocation) {
        this.sourceLocation = sourceLocation;
    }

    /**
     * Get description.
     *
     * @return value of description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set description.
     *
     * @param description description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Get sourceJobId.
     *
     * @return value of sourceJobId
     */
    public String getSourceJobId() {
        return sourceJobId;
    }

    /**
     * Set sourceJobId.
     *
     * @param sourceJobId sourceJobId.
     */
    public void setSourceJobId(String sourceJobId) {
        this.sourceJobId = sourceJobId;
    }

    /**
     * Get sourceJobVersion.
     *
     * @return value of sourceJobVersion
     */
    public String getSourceJobVersion() {
        return sourceJobVersion;
    }

    /**
     * Set sourceJobVersion.
     *
     * @param sourceJobVersion sourceJobVersion.
     */
    public void setSourceJobVersion(String sourceJobVersion) {
        this.sourceJobVersion = sourceJobVersion;
    }

    /**
     * Get modelType.
     *
     * @return value of modelType
     */
    public String getModelType() {
        return modelType;
    }

    /**
     * Set modelType.
     *
     * @param modelType modelType.
     */
    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    /**
     * Get executionCode.
     *
     * @return value of executionCode
     */
    public String getExecutionCode() {
        return executionCode;
    }

    /**
     * Set executionCode.
     *
     * @param executionCode executionCode.
     */
    public void setExecutionCode(String executionCode) {
        this.executionCode = executionCode;

    }
}
