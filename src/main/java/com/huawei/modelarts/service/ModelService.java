/*
 * Static helpers for a model-deployment flow. They check whether a storage listing holds a
 * deployable TensorFlow or PyTorch model, fill a JobModel from a training job's output directory,
 * and pull single fields out of JSON response bodies. initJobModel splits the output path into a
 * bucket and object keys, builds endpoint URLs through GeneralService and downloads the model's
 * config.json through ObsService. The JSON readers share one pattern: parse with JsonUtil, read
 * one key, and fall back to an empty string when parsing fails. occupyResource sets a per-project
 * deploying flag in the shared SingleInstance and closeResource clears it.
 */
package com.huawei.modelarts.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.modelarts.instance.Credential;
import com.huawei.modelarts.instance.JobModel;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.explorer.JobVersionInfo;
import com.huawei.modelarts.util.JsonUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ModelService {
    private static Logger logger = Logger.getInstance(ModelService.class);

    public static final String MODEL_PKG_SPECIFICATIONS_URL = "https://support.huaweicloud.com/engineers-modelarts/modelarts_23_0091.html";

    /**
     * Dispatches on the exact framework name. A null or empty listing, or any other framework,
     * yields an empty string, which means not ready; a non-empty result is the object key of the
     * model file.
     */
    public static String isModelReady(List<String> list, String prefix, String mType) {
        if (list == null || list.size() == 0) {
            return "";
        }
        switch (mType) {
            case "TensorFlow":
                return isTensorReady(list, prefix);
            case "PyTorch":
                return isPyTorchReady(list, prefix);
            default:
                return "";
        }
    }

    /**
     * Ready means the listing holds both a config.json directly under the prefix and a .pb file.
     * The key of the last .pb entry seen is returned.
     */
    private static String isTensorReady(List<String> list, String prefix) {
        boolean config = false;
        boolean model = false;
        String ret = "";
        for (String entry : list) {
            //model and model/config
            if (entry.length() <= prefix.length() + 1) {
                // Example: with prefix "a/model/" the folder entry "a/model/" itself is skipped,
                // and "a/model/config.json" later gives the child "config.json".
                continue;
            }
            String child = entry.substring(prefix.length(), entry.length());
            if (child.equals("config.json")) {
                config = true;
            }
            if (child.endsWith(".pb")) {
                model = true;
                ret = entry;
            }
        }
        if (config && model) {
            return ret;
        } else {
            return "";
        }
    }

    /**
     * Same test as for TensorFlow, but with .pth files, and the child starts one character past
     * the prefix. With prefix "a/model" the entry "a/model/config.json" gives "config.json".
     */
    private static String isPyTorchReady(List<String> list, String prefix) {
        boolean config = false;
        boolean model = false;
        String ret = "";
        for (String entry : list) {
            String child = entry.substring(prefix.length() + 1, entry.length());
            if (child.equals("config.json")) {
                config = true;
            }
            if (child.endsWith(".pth")) {
                model = true;
                ret = entry;
            }
        }
        if (config && model) {
            return ret;
        } else {
            return "";
        }
    }

    /**
     * Expects a train output directory with a leading and a trailing slash. For "/bkt/job/out/",
     * the split drops empty tokens and gives bucket "bkt", and cutting bucket length plus two
     * characters leaves "job/out/". The source location then uses "job/out", the execution code
     * points at "job/out/model/customize_service.py", and the initial config is downloaded from
     * "job/out/model/config.json" in "bkt".
     */
    public static void initJobModel(JobModel jobModel, JobVersionInfo versionInfo) throws Exception {
        String trainOutputDir = versionInfo.getTrainOutputDirOnObs();
        String[] outputArrays = StringUtils.split(trainOutputDir, "/");
        String bucket = outputArrays[0];
        String pathWithoutBucket = trainOutputDir.substring(bucket.length() + 2);
        // The last character is dropped so the location URL has no trailing slash.
        String locationUrl = transPath2Url(bucket, pathWithoutBucket.substring(0, pathWithoutBucket.length() - 1));
        String exeUrl = transPath2Url(bucket, getInferenceScriptPath(pathWithoutBucket));
        jobModel.setSourceLocation(locationUrl);
        jobModel.setExecutionCode(exeUrl);

        String modelPath = getModelPath(pathWithoutBucket);

        jobModel.setInitialConfig(ObsService.downLoadFile(bucket, getConfigPath(modelPath)));
        jobModel.setSourceJobId(String.valueOf(versionInfo.getJobID()));
        jobModel.setSourceJobVersion(String.valueOf(versionInfo.getVersionId()));
        // Description is reset to empty rather than left with whatever the model held.
        jobModel.setDescription("");
    }

    private static String getConfigPath(String path) {
        return path + "config.json";
    }

    private static String getInferenceScriptPath(String path) {
        return path + "model/customize_service.py";
    }

    /**
     * Joins the bucket endpoint and the key with one slash, so the key must not start with a
     * slash.
     */
    private static String transPath2Url(String bucket, String postfix) {
        return GeneralService.getBucketObsEndPoint(bucket) + "/" + postfix;
    }

    private static String getModelPath(String path) {
        return path + "model/";
    }

    /**
     * Appends "model/" directly, so outPut must already end with a separator.
     */
    public static String getModelOBSPath(String outPut){
        return outPut + "model/";
    }

    /**
     * Uses a fresh mapper for each call. A serialization error is logged, and an empty string is
     * returned instead of throwing.
     */
    public static String transJobModel2Str(JobModel jm) {
        ObjectMapper mapper = new ObjectMapper();
        String json = "";
        try {
            json = mapper.writeValueAsString(jm);
        } catch (JsonProcessingException e) {
            logger.info("MA ModelService JsonProcessingException : " + e.getMessage());
        }
        return json;
    }

    /**
     * A missing model_type key or unparsable text both leave the empty default; a found value is
     * trimmed.
     */
    public static String getModelType(String config) {
        String modelType = "";
        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonNode json = JsonUtil.readTree(mapper, config);
            if (json.get("model_type") != null) {
                modelType = json.get("model_type").asText().trim();
            }
        } catch (IOException e) {
            logger.info("MA ModelService IOException : " + e.getMessage());
        }
        return modelType;
    }

    /**
     * Parse failures surface as IOException and leave the empty default.
     */
    public static String getModelID(String message) {
        String modelID = "";
        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonNode json = JsonUtil.readTree(mapper, message);
            modelID = json.get("model_id").asText();
        } catch (IOException e) {
            logger.info("MA ModelService IOException : " + e.getMessage());
        }
        return modelID;
    }

    public static String getServiceID(String message) {
        String serviceID = "";
        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonNode json = JsonUtil.readTree(mapper, message);
            serviceID = json.get("service_id").asText();
        } catch (IOException e) {
            logger.info("MA ModelService IOException : " + e.getMessage());
        }
        return serviceID;
    }

    /**
     * Catches any Exception, so a body without a status key also ends with an empty string, not
     * only a parse error.
     */
    public static String getServiceStatus(String message) {
        String status = "";
        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonNode json = JsonUtil.readTree(mapper, message);
            status = json.get("status").asText();
        } catch (Exception e) {
            logger.info("MA ModelService Exception : " + e.getMessage());
        }
        return status;
    }

    public static String getServiceProgress(String message) {
        String progress = "";
        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonNode json = JsonUtil.readTree(mapper, message);
            progress = json.get("progress").asText();
        } catch (IOException e) {
            logger.info("MA ModelService IOException : " + e.getMessage());
        }
        return progress;
    }

    public static boolean isServiceDeploying(String status) {
        return "deploying".equals(status);
    }

    public static String getModelStatus(String message) {
        String status = "";
        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonNode json = JsonUtil.readTree(mapper, message);
            status = json.get("model_status").asText();
        } catch (IOException e) {
            logger.info("MA ModelService IOException : " + e.getMessage());
        }
        return status;
    }

    /**
     * publish status of model
     * @param status
     * @return 0 for success
     *         1 for failure
     *         2 for isPublishing
     */
    public static int isModelPublished(String status) {
        // "failed" is tested first and as a substring, so "publish_failed" maps to 1. Only the
        // exact "published" maps to 0, and everything else, such as "publishing", maps to 2.
        if (status.contains("failed")) {
            return 1;
        } else if (status.equals("published")) {
            return 0;
        }
        return 2;
    }

    /**
     * Marks this project as deploying in the shared singleton; closeResource resets the same flag.
     */
    public static void occupyResource(Project project) {
        SingleInstance.getInstance().setDeploying(project, true);
    }

    public static void closeResource(Project project) {
        SingleInstance.getInstance().setDeploying(project, false);
    }

    /**
     * Picks a console URL template by credential kind and substitutes the app id or the region
     * into its placeholder.
     */
    public static String getEndPointURL() {
        Credential credential = SingleInstance.getInstance().getCredential();
        if (credential.isRoma()) {
            return "http://roma.intranet.example/csb/#/hec/eiwizard/webservice/appId/realtime".replace("appId", credential.getAppId());
        }
        return "https://console.huaweicloud.com/modelarts/?region=xxx#/manage/webservice/realTimeService".replace("xxx", credential.getRegion());
    }
}
