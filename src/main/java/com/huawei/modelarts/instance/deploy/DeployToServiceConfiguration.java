/*
 * Mutable holder for the settings chosen when deploying one training job version as a service: the
 * source version, service name, environment text, auto-stop flag and hours, specification name and
 * instance count. Fields are package-private, so classes in this package can bypass the accessors,
 * and no setter checks a value or relates one value to another.
 */
package com.huawei.modelarts.instance.deploy;

import com.huawei.modelarts.instance.explorer.JobVersionInfo;

public class DeployToServiceConfiguration {
    JobVersionInfo jobVersionInfo;
    String serviceName;
    String env;
    boolean autoStop;
    /**
     * Hours are kept as text, apart from autoStop, and nothing here clears them when autoStop is
     * false.
     */
    String autoStopHours;
    String specName;
    int instanceNumber;

    public JobVersionInfo getJobVersionInfo() {
        return jobVersionInfo;
    }

    public void setJobVersionInfo(JobVersionInfo jobVersionInfo)      {this.jobVersionInfo = jobVersionInfo;}

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public boolean isAutoStop() {
        return autoStop;
    }

    public void setAutoStop(boolean autoStop) {
        this.autoStop = autoStop;
    }

    public String getAutoStopHours() {
        return autoStopHours;
    }

    public void setAutoStopHours(String autoStopHours) {
        this.autoStopHours = autoStopHours;
    }

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public int getInstanceNumber() {
        return instanceNumber;
    }

    public void setInstanceNumber(int instanceNumber) {
        this.instanceNumber = instanceNumber;
    }
}
