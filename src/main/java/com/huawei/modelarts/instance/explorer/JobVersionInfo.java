/*
 * Jackson-bound record of one training job version as the service describes it, with a getter and
 * setter for every field. Snake_case JSON keys map to Java names through @JsonProperty, while
 * unannotated fields such as status, jobID, duration and parameter use the Java property name.
 * jobName never comes from JSON, so callers set it after reading. toString yields only the version
 * name, which is what shows wherever the object is turned into text.
 */
package com.huawei.modelarts.instance.explorer;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.modelarts.instance.train.Parameter;

import java.util.List;

/**
 * Extra keys in a response are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JobVersionInfo {
    /**
     * Excluded from both reading and writing JSON, so it gets a value only through setJobName.
     */
    @JsonIgnore
    private String jobName;

    @JsonProperty("resource_id")
    private String resourceId;

    /**
     * Primitive numeric fields such as this keep 0 when the key is absent, so a real 0 cannot be
     * told apart from a missing value.
     */
    @JsonProperty("version_id")
    private int versionId;

    @JsonProperty("version_name")
    private String versionName;

    @JsonProperty("engine_name")
    private String engineName;

    @JsonProperty("engine_version")
    private String engineVersion;

    private int status;

    /**
     * Boxed, unlike the other numbers, so it stays null when the JSON has no matching key.
     */
    private Long jobID;

    /**
     * The "app_url" value lands in codeDirOnObs; the Java name differs from the key, so a search
     * by key must go through the annotation.
     */
    @JsonProperty("app_url")
    private String codeDirOnObs;

    /**
     * Same renaming pattern: "boot_file_url" becomes bootFilePathOnObs, and data_url, train_url
     * and log_url below feed the data, output and log directory fields.
     */
    @JsonProperty("boot_file_url")
    private String bootFilePathOnObs;

    /**
     * Timestamps and duration are primitive longs, so absent keys read as 0.
     */
    @JsonProperty("create_time")
    private long createTime;

    @JsonProperty("start_time")
    private long startTime;

    private long duration;

    /**
     * Filled from a "parameter" array of Parameter objects, and stays null when the key is absent.
     */
    private List<Parameter> parameter;

    @JsonProperty("spec_id")
    private int specId;

    @JsonProperty("engine_id")
    private long engineId;

    @JsonProperty("worker_server_num")
    private int workerServerNum;

    @JsonProperty("data_url")
    private String dataDirOnObs;

    @JsonProperty("train_url")
    private String trainOutputDirOnObs;

    @JsonProperty("log_url")
    private String trainLogDirOnObs;

    @JsonProperty("pool_name")
    private String poolName;

    @JsonProperty("flavor_code")
    private String flavorCode;

    /**
     * Returns versionName as is, so it returns null when no version name was read or set.
     */
    @Override
    public String toString() {
        return   versionName;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {this.jobName = jobName;}

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public int getVersionId() {
        return versionId;
    }

    public void setVersionId(int versionId) {
        this.versionId = versionId;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCodeDirOnObs() {
        return codeDirOnObs;
    }

    public void setCodeDirOnObs(String codeDirOnObs) {
        this.codeDirOnObs = codeDirOnObs;
    }

    public String getBootFilePathOnObs() {
        return bootFilePathOnObs;
    }

    public void setBootFilePathOnObs(String bootFilePathOnObs) {
        this.bootFilePathOnObs = bootFilePathOnObs;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public List<Parameter> getParameter() {
        return parameter;
    }

    public void setParameter(List<Parameter> parameter) {
        this.parameter = parameter;
    }

    public int getSpecId() {
        return specId;
    }

    public void setSpecId(int specId) {
        this.specId = specId;
    }

    public long getEngineId() {
        return engineId;
    }

    public void setEngineId(long engineId) {
        this.engineId = engineId;
    }

    public int getWorkerServerNum() {
        return workerServerNum;
    }

    public void setWorkerServerNum(int workerServerNum) {
        this.workerServerNum = workerServerNum;
    }

    public String getDataDirOnObs() {
        return dataDirOnObs;
    }

    public void setDataDirOnObs(String dataDirOnObs) {
        this.dataDirOnObs = dataDirOnObs;
    }

    public String getTrainOutputDirOnObs() {
        return trainOutputDirOnObs;
    }

    public void setTrainOutputDirOnObs(String trainOutputDirOnObs) {
        this.trainOutputDirOnObs = trainOutputDirOnObs;
    }

    public String getTrainLogDirOnObs() {
        return trainLogDirOnObs;
    }

    public void setTrainLogDirOnObs(String trainLogDirOnObs) {
        this.trainLogDirOnObs = trainLogDirOnObs;
    }

    /**
     * Returns the boxed value, so a caller unboxing it to long gets a NullPointerException when
     * the key was absent.
     */
    public Long getJobID() {
        return jobID;
    }

    public void setJobID(Long jobID) {
        this.jobID = jobID;
    }

    public String getPoolName() {
        return poolName;
    }

    public void setPoolName(String poolName) {
        this.poolName = poolName;
    }

    public String getFlavorCode() { return flavorCode; }

    public void setFlavorCode(String flavorCode) { this.flavorCode = flavorCode; }
}
