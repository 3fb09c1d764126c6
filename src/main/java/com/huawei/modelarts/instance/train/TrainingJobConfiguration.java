package com.huawei.modelarts.instance.train;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The body posted to create a training job or a new version of it: job name, description and the
 * {@link Config}. Kept in the saved job state as well, hence the bean accessors; the duplicate
 * name flag stays local.
 */
public class TrainingJobConfiguration {
    @JsonProperty("job_name")
    private String jobName;

    @JsonProperty("job_desc")
    private String jobDescription;

    @JsonProperty("config")
    private Config config;

    /**
     * Set when the cloud refused the job name as already taken.
     */
    @JsonIgnore
    private boolean jobNameDuplicate;

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    public void setJobDescription(String jobDescription) {
        this.jobDescription = jobDescription;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    @JsonIgnore
    public boolean isJobNameDuplicate() {
        return jobNameDuplicate;
    }

    @JsonIgnore
    public void setJobNameDuplicate(boolean jobNameDuplicate) {
        this.jobNameDuplicate = jobNameDuplicate;
    }
}
