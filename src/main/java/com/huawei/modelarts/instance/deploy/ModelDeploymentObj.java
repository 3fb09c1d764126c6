/*
 * Builds the JSON request body for a real-time model deployment. The constructor packs the model,
 * specification, instance count and environment text into a DeployConfig and, only for non-empty
 * hours text, into a DeploySchedule. toJSON then copies their getters into a Jackson tree with
 * exactly one "config" entry and, when a schedule exists, one "schedule" entry.
 */
package com.huawei.modelarts.instance.deploy;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.intellij.openapi.diagnostic.Logger;

import java.util.Map;

/**
 * 部署模型json
 * {
         * 	"service_name": "...",
         * 	"infer_type": "real-time",
         * 	"config": [{
         * 		"model_id": "...",
         * 		"instance_count": ...,
         * 		"weight": ...,
         * 		"specification": "...",
         * 		"envs": {...}
         *        }],
         * 	"schedule": [{
         * 		"type": "...",
         * 		"time_unit": "...",
         * 		"duration": ...
         *        }]
 * }
 */
public class ModelDeploymentObj {
    private static final Logger logger = Logger.getInstance(ModelDeploymentObj.class);
    private String serviceName;
    private String inferType;
    private DeployConfig config;
    /**
     * Stays null unless the constructor gets non-empty hours, and null makes toJSON leave out the
     * "schedule" key entirely.
     */
    private DeploySchedule schedule = null;

    public ModelDeploymentObj (String modelID, String spec, int instanceCount, String hour, String serviceName, String env) {
        this.serviceName = serviceName;
        this.inferType = "real-time";
        this.config = new DeployConfig(modelID, spec, instanceCount, env);
        // hour must not be null, because equals is called on it; passing "" is how a caller asks
        // for no schedule.
        if (!hour.equals("")) this.schedule = new DeploySchedule(hour);
    }

    public String toJSON() {
        // Returned unchanged if Jackson fails, so callers get an empty string rather than an
        // exception.
        String ret = "";
        try{
            ObjectMapper mapper = new ObjectMapper();
            ObjectNode root = mapper.createObjectNode();
            root.put("service_name", serviceName);
            root.put("infer_type", inferType);
            ArrayNode arrayConfig = mapper.createArrayNode();
            ObjectNode configNode = mapper.createObjectNode();
            configNode.put("model_id", this.config.getModelId());
            configNode.put("instance_count", this.config.getInstanceCount());
            configNode.put("weight", this.config.getWeight());
            configNode.put("specification", this.config.getSpecification());
            // The node is added to the array before "envs" is set; this works because the array
            // holds that same node object, so later puts still appear in the output.
            arrayConfig.add(configNode);
            // With no environment map the "envs" key is omitted rather than written as null.
            if (this.config.getEnv() != null) {
                ObjectNode envChildNode = mapper.createObjectNode();
                for(Map.Entry<String, String> entry : this.config.getEnv().entrySet()) {
                    envChildNode.put(entry.getKey(), entry.getValue());
                }
                configNode.put("envs", envChildNode);
            }
            root.put("config", arrayConfig);
            if (this.schedule != null) {
                ArrayNode arraySche = mapper.createArrayNode();
                ObjectNode scheNode = mapper.createObjectNode();
                scheNode.put("type", this.schedule.getType());
                scheNode.put("time_unit", this.schedule.getTimeUnit());
                scheNode.put("duration", this.schedule.getDuration());
                arraySche.add(scheNode);
                root.put("schedule", arraySche);
            }
            ret = mapper.writeValueAsString(root);
        } catch(JsonProcessingException e){
            logger.info("MA convert model to json JsonProcessingException : " + e.getMessage());
        }
        return  ret;
    }
}
