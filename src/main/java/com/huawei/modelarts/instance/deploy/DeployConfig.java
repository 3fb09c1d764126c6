package com.huawei.modelarts.instance.deploy;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The one "config" entry of a service deployment: the model, its specification, the instance
 * count, the traffic weight (all of it) and the environment variables.
 */
public class DeployConfig {
    private static final int FULL_WEIGHT = 100;

    private String modelId;

    private String specification;

    private int instanceCount;

    private int weight = FULL_WEIGHT;

    private Map<String, String> env;

    /**
     * Builds the entry; the environment text has the form "key1=value1;key2=value2" and a blank
     * text gives no variables (null).
     */
    public DeployConfig(String modelId, String specification, int instanceCount, String envText) {
        this.modelId = modelId;
        this.specification = specification;
        this.instanceCount = instanceCount;
        this.env = parseEnv(envText);
    }

    private static Map<String, String> parseEnv(String envText) {
        if (StringUtils.isBlank(envText)) {
            return null;
        }
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : StringUtils.split(envText.trim(), ";")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                map.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
            }
        }
        return map.isEmpty() ? null : map;
    }

    public String getModelId() {
        return modelId;
    }

    public String getSpecification() {
        return specification;
    }

    public int getInstanceCount() {
        return instanceCount;
    }

    public int getWeight() {
        return weight;
    }

    public Map<String, String> getEnv() {
        return env;
    }
}
