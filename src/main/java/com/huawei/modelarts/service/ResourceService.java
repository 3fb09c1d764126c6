/*
 * Caches, per credential region, the training engines, their resource specs, the inference specs
 * and the exclusive pools, all fetched through APIGService and parsed with Jackson. init loads
 * training engines and inference specs under the class lock. Engine loading appends a synthetic
 * custom engine, groups engines by name, attaches each engine's specs (cached per engine name) and
 * then fetches pools for every distinct name. The public getters read the current region from
 * SingleInstance on every call and reload lazily when that region's entry is missing or empty.
 * clear empties all four maps so that the next access refetches.
 */
package com.huawei.modelarts.service;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.modelarts.instance.ResponseMessage;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.train.Engine;
import com.huawei.modelarts.instance.train.ExclusivePool;
import com.huawei.modelarts.instance.train.InferSpec;
import com.huawei.modelarts.instance.train.Spec;
import com.huawei.modelarts.util.ConfigUtil;
import com.huawei.modelarts.util.JsonUtil;
import com.intellij.openapi.diagnostic.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class ResourceService {

    private static Logger logger = Logger.getInstance(ResourceService.class);
    /**
     * Region, then engine name, then every engine version returned under that name, in API order.
     */
    private static Map<String, Map<String, List<Engine>>> engineMap = new HashMap<>();
    /**
     * Region, then engine name, then specs; filled on the first lookup for each engine name.
     */
    private static Map<String, Map<String, List<Spec>>> specMap = new HashMap<>();
    private static Map<String, List<InferSpec>> inferSpecMap = new HashMap<>();
    /**
     * Region, then engine name, then pools; a failed fetch stores null here.
     */
    private static Map<String, Map<String, List<ExclusivePool>>> exclusivePoolMap = new HashMap<>();
    /**
     * Name and version of the synthetic engine entry added after the API list.
     */
    public static final String CUSTOM_ENGINE = "custom";

    public static void init() {
        synchronized (ResourceService.class) {
            // Training must load first, since it fills the spec and pool caches that later lookups
            // read.
            initTrain();
            initInfer();
        }
    }

    private static void initTrain() {
        String region = SingleInstance.getInstance().getCredential().getRegion();
        // An empty map counts as not loaded, so a region whose previous fetch failed is fetched
        // again.
        if (!engineMap.containsKey(region) || engineMap.get(region).isEmpty()) {
            List<Engine> engineList = getEnginesByAPI();

            if (CollectionUtils.isEmpty(engineList)) {
                // Stores an empty map so getEngineMap returns an empty map rather than null; the
                // empty check above retries on the next call.
                engineMap.put(region, new HashMap<>());
                return;
            }

            // The custom entry passes through the same filter and grouping as API engines. Under
            // MindStudio it is dropped, since "custom" has no "Ascend" in it.
            Engine customEngine = new Engine();
            customEngine.setEngineName(CUSTOM_ENGINE);
            customEngine.setEngineVersion(CUSTOM_ENGINE);
            engineList.add(customEngine);
            setEngineMap(region, engineList);
        }
    }

    private static void initInfer() {
        String region = SingleInstance.getInstance().getCredential().getRegion();
        // Whatever comes back is stored, even an empty list, which the next call treats as not
        // loaded.
        if (!inferSpecMap.containsKey(region) || inferSpecMap.get(region).isEmpty()) {
            List<InferSpec> inferSpecList = getInferSpecByApi();
            inferSpecMap.put(region, inferSpecList);
        }
    }

    /**
     * Never returns null: an HTTP error, a missing key or a parse failure all log and give an
     * empty list.
     */
    public static List<InferSpec> getInferSpecByApi() {
        List<InferSpec> inferSpecList = new ArrayList<>();
        ResponseMessage responseMessage = APIGService.getInferSpecInfo(SingleInstance.getInstance().getCredential());
        if (responseMessage.getCode() != HttpURLConnection.HTTP_OK) {
            logError(responseMessage);
            return inferSpecList;
        }
        try {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode json = JsonUtil.readTree(mapper, responseMessage.getMessage());
            String specifications = String.valueOf(json.get("specifications"));
            // String.valueOf of an absent node gives the text "null", hence the extra comparison.
            if (StringUtils.isEmpty(specifications) || "null".equals(specifications)) {
                logError(responseMessage);
                return inferSpecList;
            }
            JavaType jt = mapper.getTypeFactory().constructParametricType(List.class, InferSpec.class);
            return mapper.readValue(specifications, jt);
        } catch (IOException e) {
            logError(responseMessage);
        }
        return inferSpecList;
    }

    private static void setEngineMap(String region, List<Engine> engineList) {
        Map<String, List<Engine>> tmpMap = new HashMap<>();
        Set<String> engineNameSet = new HashSet<>();
        for (Engine engine : engineList) {
            String engineName = engine.getEngineName();

            // && binds tighter than ||, so an engine is skipped when it is Kaldi with a Roma
            // credential, or when running under MindStudio and its name lacks "Ascend".
            if ("Kaldi".equals(engineName) && SingleInstance.getInstance().getCredential().isRoma()
                    || GeneralService.isMindStudio() && !engineName.contains("Ascend")) {
                continue;
            }

            if (tmpMap.containsKey(engineName)) {
                tmpMap.get(engineName).add(engine);
            } else {
                List<Engine> engines = new ArrayList<>();
                engines.add(engine);
                tmpMap.put(engineName, engines);
            }
            // Specs are looked up by engine name, so versions sharing a name reuse one cached
            // fetch after the first.
            engine.setSpecList(getSpecs(engine.getEngineName()));
            engineNameSet.add(engineName);
        }
        // The region map is published before pools are fetched, and each distinct name then
        // overwrites its cached pool list.
        engineMap.put(region, tmpMap);
        for (String engineName : engineNameSet) {
            setExclusivePoolMap(engineName, getExclusivePoolsByAPI(engineName));
        }
    }

    /**
     * Returns null on every failure path; initTrain handles that through CollectionUtils.isEmpty.
     */
    private static List<Engine> getEnginesByAPI() {
        ResponseMessage responseMessage = APIGService.getEngineInfo(SingleInstance.getInstance().getCredential());
        if (responseMessage.getCode() != HttpURLConnection.HTTP_OK) {
            logError(responseMessage);
            return null;
        }

        try {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode json = JsonUtil.readTree(mapper, responseMessage.getMessage());
            boolean isSuccess = json.get("is_success").asBoolean();
            if (!isSuccess) {
                logError(responseMessage);
                return null;
            }

            String engines = String.valueOf(json.get("engines"));
            // An absent engines key gives the text "null", which Jackson reads as a null list, and
            // initTrain treats that as empty.
            if (StringUtils.isEmpty(engines)) {
                logError(responseMessage);
                return null;
            }
            JavaType jt = mapper.getTypeFactory().constructParametricType(List.class, Engine.class);
            return mapper.readValue(engines, jt);
        } catch (IOException e) {
            logError(responseMessage);
        }
        return null;
    }

    /**
     * A cached entry is returned even when it holds null from a failed fetch.
     * refreshExclusivePools is the path that always refetches.
     */
    public static List<ExclusivePool> getExclusivePools(String engineName) {
        String region = SingleInstance.getInstance().getCredential().getRegion();
        if (exclusivePoolMap.containsKey(region)
                && exclusivePoolMap.get(region) != null
                && exclusivePoolMap.get(region).containsKey(engineName)) {
            return exclusivePoolMap.get(region).get(engineName);
        }

        List<ExclusivePool> exclusivePools = getExclusivePoolsByAPI(engineName);
        setExclusivePoolMap(engineName, exclusivePools);
        return exclusivePools;
    }

    public static List<ExclusivePool> getExclusivePoolsByAPI(String engineName) {
        ResponseMessage responseMessage = APIGService.getExclusiveList(SingleInstance.getInstance().getCredential(),
                engineName);
        return getExclusivePoolsFromResponse(responseMessage);
    }

    public static List<ExclusivePool> refreshExclusivePools(String engineName) {
        List<ExclusivePool> exclusivePools = getExclusivePoolsByAPI(engineName);
        setExclusivePoolMap(engineName, exclusivePools);
        return exclusivePools;
    }

    /**
     * Creates the region's inner map on its first use, then adds or replaces the entry for this
     * engine name.
     */
    private static void setExclusivePoolMap(String engineName, List<ExclusivePool> exclusivePoolList) {
        String region = SingleInstance.getInstance().getCredential().getRegion();
        if (exclusivePoolMap.containsKey(region)) {
            exclusivePoolMap.get(region).put(engineName, exclusivePoolList);
        } else {
            Map<String, List<ExclusivePool>> tmp = new HashMap<>();
            tmp.put(engineName, exclusivePoolList);
            exclusivePoolMap.put(region, tmp);
        }
    }

    /**
     * Returns null on an HTTP error, when is_success is false, when pools is missing, or on a
     * parse failure. Otherwise each pool gets a description from ConfigUtil before it is returned.
     */
    private static List<ExclusivePool> getExclusivePoolsFromResponse(ResponseMessage responseMessage) {
        if (responseMessage.getCode() != HttpURLConnection.HTTP_OK) {
            logError(responseMessage);
            return null;
        }
        try {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode json = JsonUtil.readTree(mapper, responseMessage.getMessage());
            boolean isSuccess = json.get("is_success").asBoolean();
            if (!isSuccess) {
                logError(responseMessage);
                return null;
            }
            String pools = String.valueOf(json.get("pools"));
            if (StringUtils.isEmpty(pools) || "null".equals(pools)) {
                logError(responseMessage);
                return null;
            }
            JavaType jt = mapper.getTypeFactory().constructParametricType(List.class, ExclusivePool.class);
            List<ExclusivePool> exclusivePoolList = mapper.readValue(pools, jt);

            for (ExclusivePool exclusivePool : exclusivePoolList) {
                exclusivePool.setPoolDescription(ConfigUtil.getPoolDescription(exclusivePool));
            }

            return exclusivePoolList;
        } catch (IOException e) {
            logError(responseMessage);
        }
        return null;
    }

    /**
     * Hits the cache when this region already has an entry for the engine name, even an empty one;
     * otherwise it fetches and caches.
     */
    private static List<Spec> getSpecs(String engineName) {
        String region = SingleInstance.getInstance().getCredential().getRegion();
        if (specMap.containsKey(region) && specMap.get(region) != null
                && specMap.get(region).containsKey(engineName)) {
            return specMap.get(region).get(engineName);
        }

        return getSpecsByAPI(engineName);
    }

    private static List<Spec> getSpecsByAPI(String engineName) {
        ResponseMessage responseMessage = APIGService.getSpecInfoByEngine(SingleInstance.getInstance().getCredential(),
                engineName);
        System.out.println(responseMessage.getMessage());
        List<Spec> specList = getSpecListFromResponse(responseMessage);
        // Failed fetches are cached as empty lists, so getSpecs will not retry them for this
        // region.
        setSpecMap(engineName, specList);
        return specList;
    }

    /**
     * Never returns null. Failures give an empty list, and a missing or null specs value reads as
     * null and becomes a new empty list.
     */
    private static List<Spec> getSpecListFromResponse(ResponseMessage responseMessage) {
        List<Spec> specList = new ArrayList<>();
        if (responseMessage.getCode() != HttpURLConnection.HTTP_OK) {
            logError(responseMessage);
            return specList;
        }

        try {
            ObjectMapper mapper = new ObjectMapper();

            JsonNode json = JsonUtil.readTree(mapper, responseMessage.getMessage());
            boolean isSuccess = json.get("is_success").asBoolean();
            if (!isSuccess) {
                logError(responseMessage);
                return specList;
            }
            String specs = String.valueOf(json.get("specs"));
            if (StringUtils.isEmpty(specs)) {
                logError(responseMessage);
                return specList;
            }
            JavaType jt = mapper.getTypeFactory().constructParametricType(List.class, Spec.class);
            specList = mapper.readValue(specs, jt);
            if (CollectionUtils.isEmpty(specList)) {
                return new ArrayList<>();
            }
        } catch (IOException e) {
            logError(responseMessage);
        }

        // Descriptions are filled here, so every cached spec and every queue count key carries its
        // display text.
        for (Spec spec : specList) {
            spec.setDescription(getSpecDescription(spec));
        }
        return specList;
    }

    /**
     * Only Roma credentials get counts, taken from one uncached request for all specs. The key is
     * each spec's description, and the value is its waiting job count as text; otherwise the map
     * is empty.
     */
    public static Map<String, String> getQueueJobCounts() {
        Map<String, String> queueJobCounts = new HashMap<>();
        if (SingleInstance.getInstance().getCredential().isRoma()) {
            ResponseMessage responseMessage = APIGService.getSpecInfo(SingleInstance.getInstance().getCredential());
            List<Spec> specList = getSpecListFromResponse(responseMessage);
            for (Spec spec : specList) {
                queueJobCounts.put(spec.getDescription(), String.valueOf(spec.getWaitingJobCount()));
            }
        }
        return queueJobCounts;
    }

    private static void setSpecMap(String engineName, List<Spec> specList) {
        String region = SingleInstance.getInstance().getCredential().getRegion();
        if (specMap.containsKey(region)) {
            specMap.get(region).put(engineName, specList);
        } else {
            Map<String, List<Spec>> tmp = new HashMap<>();
            tmp.put(engineName, specList);
            specMap.put(region, tmp);
        }
    }

    public static Map<String, List<Engine>> getEngineMap() {
        String region = SingleInstance.getInstance().getCredential().getRegion();
        // Reloads training engines when the current region has no entry or an empty one. The
        // result can still be an empty map when the API fails.
        if (engineMap.isEmpty() || !engineMap.containsKey(region) || engineMap.get(region).isEmpty()) {
            initTrain();
        }
        return engineMap.get(region);
    }

    public static List<InferSpec> getInferSpecs() {
        String region = SingleInstance.getInstance().getCredential().getRegion();
        // Same lazy reload for inference specs; the returned list may be empty.
        if (inferSpecMap.isEmpty() || !inferSpecMap.containsKey(region) || inferSpecMap.get(region).isEmpty()) {
            initInfer();
        }
        return inferSpecMap.get(region);
    }

    /**
     * Reads only the cache, so the region's spec map must already have been filled by engine
     * loading. It scans linearly for a matching id and returns an empty string when no spec
     * matches.
     */
    public static String getSpecDescription(String engineName, long specId) {
        String region = SingleInstance.getInstance().getCredential().getRegion();
        List<Spec> specList = specMap.get(region).get(engineName);
        if (CollectionUtils.isEmpty(specList)) {
            return "";
        }

        for (Spec spec : specList) {
            if (spec.getSpecId() == specId) {
                return getSpecDescription(spec);
            }
        }

        return "";
    }

    /**
     * Example for a Roma credential: core 8, cpu 64, gpuNum 1, gpuType "v100" and code "x" give
     * "8vCPUs | 64GiB | 1*v100  x". Otherwise, a code "abc.free" with the same numbers gives " GPU
     * : 1*v100 CPU : 8vCPUs 64GiB [free]".
     */
    private static String getSpecDescription(Spec spec) {
        if (spec == null || spec.getSpecCode() == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        if (SingleInstance.getInstance().getCredential().isRoma()) {
            // *vCPUs | **GiB | *GPU_type
            sb.append(spec.getCore()).append("vCPUs | ").append(spec.getCpu()).append("GiB");
            if (spec.getGpuNum() != 0) {
                sb.append(" | ").append(spec.getGpuNum()).append("*").append(spec.getGpuType());
            }
            sb.append("  ").append(spec.getSpecCode());
        } else {
            // GPU/NPU : *GPU_type, then CPU : *vCPUs *GiB
            if (spec.getGpuNum() != 0) {
                // Codes containing "d910" are labelled NPU instead of GPU; the two kat1 codes
                // below add a fixed accelerator count.
                String type = spec.getSpecCode().contains("d910") ? " NPU : " : " GPU : ";
                sb.append(type).append(spec.getGpuNum()).append("*").append(spec.getGpuType());
            }

            if (spec.getSpecCode().contains("kat1.8xlarge")) {
                sb.append(" Ascend : 8 * Ascend 910 ");
            } else if (spec.getSpecCode().contains("kat1.xlarge")) {
                sb.append(" Ascend : 1 * Ascend 910 ");
            }

            sb.append(" CPU : ").append(spec.getCore()).append("vCPUs ").append(spec.getCpu()).append("GiB ");
            if (spec.getSpecCode().contains("free")) {
                sb.append("[free]");
            }
        }
        return sb.toString();
    }

    /**
     * Logged at info level with the HTTP code and the raw body on separate lines.
     */
    private static void logError(ResponseMessage responseMessage) {
        logger.info(responseMessage.getCode() + "\n"
                + responseMessage.getMessage());
    }

    /**
     * Empties the caches for every region at once, so later getters refetch for whatever region
     * the credential then holds.
     */
    public static void clear() {
        engineMap.clear();
        specMap.clear();
        inferSpecMap.clear();
        exclusivePoolMap.clear();
    }
}
