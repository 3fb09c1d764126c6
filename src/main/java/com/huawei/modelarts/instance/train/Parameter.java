package com.huawei.modelarts.instance.train;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One running parameter of a training job, written as {"label": ..., "value": ...} and passed to
 * the boot file as --label=value. Also kept in the saved job state, hence the bean accessors.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Parameter {
    private String label;

    private String value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
