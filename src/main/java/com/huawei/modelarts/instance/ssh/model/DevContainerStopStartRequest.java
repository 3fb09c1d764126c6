package com.huawei.modelarts.instance.ssh.model;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Body of the gateway's dev container action call: "start" (with the auto-stop options) or
 * "stop". Unset fields are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DevContainerStopStartRequest {
    private String action;

    private Options options;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Options getOptions() {
        return options;
    }

    public void setOptions(Options options) {
        this.options = options;
    }

}
