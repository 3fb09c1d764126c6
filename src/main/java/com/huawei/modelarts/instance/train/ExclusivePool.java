package com.huawei.modelarts.instance.train;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A dedicated resource pool that can run an engine ("pools" of the pool list response): its
 * instance flavor, its node counts and the nodes busy with jobs. Unknown response keys are
 * ignored. The description is built locally and is what the configuration dialog shows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExclusivePool {
    @JsonProperty("pool_id")
    private String poolId;

    @JsonProperty("pool_name")
    private String poolName;

    private Instances instances;

    private ExclusivePoolNode nodes;

    /**
     * Nodes running jobs.
     */
    @JsonProperty("working_count")
    private int workingCount;

    /**
     * Jobs queueing for the pool (gateway variant); bound from the key as spelled, like
     * {@link Spec}.
     */
    private int waitingJobCount;

    @JsonIgnore
    private String poolDescription;

    public String getPoolId() {
        return poolId;
    }

    public void setPoolId(String poolId) {
        this.poolId = poolId;
    }

    public String getPoolName() {
        return poolName;
    }

    public void setPoolName(String poolName) {
        this.poolName = poolName;
    }

    public Instances getInstances() {
        return instances;
    }

    public void setInstances(Instances instances) {
        this.instances = instances;
    }

    public ExclusivePoolNode getNodes() {
        return nodes;
    }

    public void setNodes(ExclusivePoolNode nodes) {
        this.nodes = nodes;
    }

    /**
     * The nodes that are up; 0 when the response has no node counts.
     *
     * @return running node count
     */
    @JsonIgnore
    public int getTotalCount() {
        return nodes == null ? 0 : nodes.getRunningCount();
    }

    public int getWorkingCount() {
        return workingCount;
    }

    public void setWorkingCount(int workingCount) {
        this.workingCount = workingCount;
    }

    public int getWaitingJobCount() {
        return waitingJobCount;
    }

    public void setWaitingJobCount(int waitingJobCount) {
        this.waitingJobCount = waitingJobCount;
    }

    public String getPoolDescription() {
        return poolDescription;
    }

    public void setPoolDescription(String poolDescription) {
        this.poolDescription = poolDescription;
    }

    /**
     * The flavor of the pool's nodes; memory is in GiB.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Instances {
        @JsonProperty("gpu_num")
        private int gpuNum;

        @JsonProperty("gpu_type")
        private String gpuType;

        @JsonProperty("core_num")
        private int coreNum;

        private int memory;

        public int getGpuNum() {
            return gpuNum;
        }

        public void setGpuNum(int gpuNum) {
            this.gpuNum = gpuNum;
        }

        public String getGpuType() {
            return gpuType;
        }

        public void setGpuType(String gpuType) {
            this.gpuType = gpuType;
        }

        public int getCoreNum() {
            return coreNum;
        }

        public void setCoreNum(int coreNum) {
            this.coreNum = coreNum;
        }

        public int getMemory() {
            return memory;
        }

        public void setMemory(int memory) {
            this.memory = memory;
        }
    }
}
