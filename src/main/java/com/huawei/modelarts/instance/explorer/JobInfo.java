package com.huawei.modelarts.instance.explorer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One training job of the job list ("jobs" of the training job list response), shown as a node of
 * the explorer tree. Unknown JSON fields are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JobInfo {
    @JsonProperty("job_id")
    private long jobId;

    @JsonProperty("job_name")
    private String jobName;

    @JsonProperty("version_count")
    private int versionCount;

    @JsonProperty("create_time")
    private long createTime;

    /**
     * The tree shows the job by its name.
     */
    @Override
    public String toString() {
        return jobName;
    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public int getVersionCount() {
        return versionCount;
    }

    public void setVersionCount(int versionCount) {
        this.versionCount = versionCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
