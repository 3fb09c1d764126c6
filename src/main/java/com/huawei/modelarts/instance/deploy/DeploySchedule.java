package com.huawei.modelarts.instance.deploy;

/**
 * The "schedule" entry of a service deployment: stop the service after the given number of hours.
 */
public class DeploySchedule {
    private String type = "stop";

    private String timeUnit = "HOURS";

    private int duration;

    /**
     * @param hours the hours before the service stops, as whole-number text such as "2"
     */
    public DeploySchedule(String hours) {
        this.duration = Integer.parseInt(hours.trim());
    }

    public String getType() {
        return type;
    }

    public String getTimeUnit() {
        return timeUnit;
    }

    public int getDuration() {
        return duration;
    }
}
