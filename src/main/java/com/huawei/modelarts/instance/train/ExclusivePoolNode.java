/*
 * Holds the node counts of a pool by state (running, creating, deleting, abnormal), read from JSON
 * with unknown keys skipped; any count whose key is missing stays at 0.
 */
package com.huawei.modelarts.instance.train;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExclusivePoolNode {
    @JsonProperty("running_count")
    private int runningCount;
    @JsonProperty("creating_count")
    private int creatingCount;
    @JsonProperty("delete_count")
    private int deleteCount;
    /**
     * Filled only from the key spelled abnomal_count and read back through getAbnormaCount; a
     * response using any other spelling leaves it at 0.
     */
    @JsonProperty("abnomal_count")
    private int abnormaCount;

    public int getRunningCount() {
        return runningCount;
    }

    public void setRunningCount(int runningCount) {
        this.runningCount = runningCount;
    }

    public int getCreatingCount() {
        return creatingCount;
    }

    public void setCreatingCount(int creatingCount) {
        this.creatingCount = creatingCount;
    }

    public int getDeleteCount() {
        return deleteCount;
    }

    public void setDeleteCount(int deleteCount) {
        this.deleteCount = deleteCount;
    }

    public int getAbnormaCount() {
        return abnormaCount;
    }

    public void setAbnormaCount(int abnormaCount) {
        this.abnormaCount = abnormaCount;
    }
}
