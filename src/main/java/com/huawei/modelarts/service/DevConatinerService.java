/*
 * Lists, starts, stops and prepares remote development containers for the IDE. Each call picks one
 * of two backends from whether the shared credential reports isRoma. The isRoma path calls the
 * Roma container APIs and reads JSON carrying success, result or notebooks fields, while the other
 * path reads Notebook objects and maps them to DevContainer or DevContainerSSH. configDevContainer
 * turns a container's SSH access URL into host and port, asks the remote side for its Python
 * interpreters, then writes SSH config, web server, interpreter table and deployment XML through
 * XMLUtil. Failed HTTP or parse steps are logged and give empty lists, unfilled objects or false.
 */
package com.huawei.modelarts.service;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.modelarts.instance.Credential;
import com.huawei.modelarts.instance.ResponseMessage;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.ssh.DeploymentXml;
import com.huawei.modelarts.instance.ssh.JDKTable;
import com.huawei.modelarts.instance.ssh.RemoteInfo;
import com.huawei.modelarts.instance.ssh.SSHConfigs;
import com.huawei.modelarts.instance.ssh.WebServers;
import com.huawei.modelarts.instance.ssh.hec.EndPoints;
import com.huawei.modelarts.instance.ssh.hec.Notebook;
import com.huawei.modelarts.instance.ssh.model.AutoStop;
import com.huawei.modelarts.instance.ssh.model.DevContainer;
import com.huawei.modelarts.instance.ssh.model.DevContainerListRequest;
import com.huawei.modelarts.instance.ssh.model.DevContainerSSH;
import com.huawei.modelarts.instance.ssh.model.DevContainerStopStartRequest;
import com.huawei.modelarts.instance.ssh.model.Options;
import com.huawei.modelarts.util.JsonUtil;
import com.huawei.modelarts.util.SSHUtil;
import com.huawei.modelarts.util.XMLUtil;
import com.intellij.openapi.diagnostic.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 开发环境操作服务
 *
 */
public class DevConatinerService {

    private static Logger logger = Logger.getInstance(DevConatinerService.class);
    public static final String IP = "IP";
    public static final String PORT = "PORT";
    public static final String MA_USER = "ma-user";
    private static final String CUSTOM = "CUSTOM";
    private static final String SFTP = "SFTP";
    private static final String TRUE = "true";
    private static final String FALSE = "false";
    /**
     * Written as the helpers path of every interpreter entry built in configJdkTable.
     */
    private static final String HELPERS_PATH = "/home/ma-user/.pycharm_helpers";
    private static final String PYTHON_SDK = "Python SDK";
    private static final String PROJECT_DIR = "$PROJECT_DIR$";
    /**
     * Remote directory written as the deploy target of deployment.xml; it is public and non-final,
     * so other code can change it before configDevContainer runs.
     */
    public static String pathMappings = "/home/ma-user/work";

    // 获取开发环境的SSH信息
    public static DevContainerSSH getDevContainerSSH(String id) {
        // The credential is read on every call, so switching accounts changes which backend
        // answers the next request.
        Credential credential = SingleInstance.getInstance().getCredential();
        if (credential.isRoma()) {
            return getRomaDevContainerSSH(id);
        }
        return getHecSSH(id);
    }

    /**
     * Fetches one notebook by id through the non-isRoma API and maps it via getHECSSHFromResponse;
     * the parameter map is sent empty because the id goes in separately.
     */
    public static DevContainerSSH getHecSSH(String id) {
        Credential credential = SingleInstance.getInstance().getCredential();
        Map<String, String> mapParam = new HashMap<String, String>();
        ResponseMessage responseMessage = APIGService.getNotebookInfo(credential, mapParam, id);
        return getHECSSHFromResponse(responseMessage);

    }

    /**
     * Looks up one container through the isRoma API; the id travels in the parameter map, and the
     * reply's result object becomes the DevContainerSSH.
     */
    private static DevContainerSSH getRomaDevContainerSSH(String id) {
        Credential credential = SingleInstance.getInstance().getCredential();
        Map<String, String> mapParam = new HashMap<String, String>();
        mapParam.put("id", id);
        ResponseMessage responseMessage = APIGService.getRomaDevContainerInfo(credential, mapParam);
        return getDevContainerSSHFromResponse(responseMessage);
    }

    // 构建开发环境信息的映射
    public static Map<String, DevContainerSSH> getDevContainerSSHMap(List<DevContainer> devContainerList) {
        // Sends one isRoma info request per container, always through the isRoma API whatever the
        // credential. Only replies with a key pair name are kept, keyed by name, so a later
        // container with a duplicate name replaces an earlier one.
        Credential credential = SingleInstance.getInstance().getCredential();
        Map<String, DevContainerSSH> devContainerSSHMap = new HashMap<String, DevContainerSSH>();
        for (DevContainer devContainer : devContainerList) {
            Map<String, String> mapParam = new HashMap<String, String>();
            mapParam.put("id", devContainer.getId());
            ResponseMessage responseMessage = APIGService.getRomaDevContainerInfo(credential, mapParam);
            DevContainerSSH devContainerSSH = getDevContainerSSHFromResponse(responseMessage);
            if (devContainerSSH.getKeypairName() != null) {
                devContainerSSHMap.put(devContainerSSH.getName(), devContainerSSH);
            }
        }
        return devContainerSSHMap;
    }

    // 构建开发环境信息的映射
    public static Map<String, DevContainer> getDevContainerMap(List<DevContainer> devContainerList) {
        // Same filter as getDevContainerSSHMap but uses the list data already in hand, with no
        // network calls; a repeated name keeps the last container.
        Map<String, DevContainer> devContainerMap = new HashMap<String, DevContainer>();
        for (DevContainer devContainer : devContainerList) {
            if (devContainer.getKeypairName() != null) {
                devContainerMap.put(devContainer.getName(), devContainer);
            }
        }
        return devContainerMap;
    }

    // 构建开发环境信息状态的映射
    public static Map<String, String> getDevContainerStatusMap(List<DevContainer> devContainerList) {
        // Keyed by id rather than name, so containers sharing a name keep separate entries; a
        // repeated id keeps the last status.
        Map<String, String> devContainerStatusMap = new HashMap<String, String>();
        for (DevContainer devContainer : devContainerList) {
            devContainerStatusMap.put(devContainer.getId(), devContainer.getStatus());
        }
        return devContainerStatusMap;
    }

    // 获取开发环境列表
    public static List<DevContainer> getDevContainerList() {
        // isRoma accounts get DevContainer objects directly, while others get Notebook objects
        // that notebookToDevContainer converts one by one.
        Credential credential = SingleInstance.getInstance().getCredential();
        if (credential.isRoma()) {
            return getRomaDevContainerList();
        }
        List<Notebook> notebookList = getNotebookList();
        List<DevContainer> devContainerInfoList = new ArrayList<>();
        if (!notebookList.isEmpty()) {
            for (Notebook notebook : notebookList) {
                devContainerInfoList.add(notebookToDevContainer(notebook));
            }
        }
        return devContainerInfoList;
    }


    private static List<DevContainer> getRomaDevContainerList() {
        List<DevContainer> devContainerInfoList = new ArrayList<>();
        Credential credential = SingleInstance.getInstance().getCredential();
        ObjectMapper mapper = new ObjectMapper();
        DevContainerListRequest devContainerListRequest = new DevContainerListRequest();
        devContainerListRequest.setDeType("Notebook");
        devContainerListRequest.setPageNum(1);
        // A single request for page 1 with up to 1000 entries; containers beyond that are not
        // fetched.
        devContainerListRequest.setPageSize(1000);
        devContainerListRequest.setUserId(credential.getW3Account());
        String body = "";
        try {
            body = mapper.writeValueAsString(devContainerListRequest);
        } catch (IOException e) {
            // If the request body cannot be serialized, no call is made and the empty list is
            // returned.
            logger.info(e);
            return devContainerInfoList;
        }
        // version and appid go in the parameter map, while the filter goes in the JSON body.
        Map<String, String> mapInfo = new HashMap<>();
        mapInfo.put("version", "2");
        mapInfo.put("appid", credential.getAppId());

        ResponseMessage responseMessage = APIGService.getRomaDevContainerList(credential, mapInfo, body);
        // Non-200 replies are logged and give an empty list; getDevContainerListFromResponse
        // repeats the status check and also requires the success flag.
        if (responseMessage.getCode() != HttpURLConnection.HTTP_OK) {
            logError(responseMessage);
        } else {
            devContainerInfoList = getDevContainerListFromResponse(responseMessage);
        }
        return devContainerInfoList;
    }

    /**
     * Asks the non-isRoma API for notebooks with feature NOTEBOOK; a non-200 reply or an
     * unparsable body gives an empty list.
     */
    private static List<Notebook> getNotebookList() {
        Credential credential = SingleInstance.getInstance().getCredential();
        Map<String, String> mapInfo = new HashMap<>();
        List<Notebook> notebookList = new ArrayList<>();
        mapInfo.put("limit", "0");
        mapInfo.put("feature", "NOTEBOOK");
        ResponseMessage responseMessage = APIGService.getNotebookList(credential, mapInfo);
        System.out.println("2021.07.06");
        System.out.println(responseMessage.getMessage());
        if (responseMessage.getCode() != HttpURLConnection.HTTP_OK) {
            logError(responseMessage);
        } else {
            notebookList = getNotebookListFromResponse(responseMessage);
        }
        return notebookList;
    }

    /**
     * Copies identity, flavor, status and image fields; the notebook's image must be non-null or
     * the getImage calls throw.
     */
    private static DevContainer notebookToDevContainer(Notebook notebook) {
        DevContainer devContainer = new DevContainer();
        devContainer.setId(notebook.getId());
        devContainer.setFlavor(notebook.getFlavor());
        devContainer.setProfileId(notebook.getImage().getId());
        devContainer.setName(notebook.getName());
        devContainer.setStatus(notebook.getStatus());
        devContainer.setProfileName(notebook.getImage().getDescription());
        // Only the first endpoint whose service is SSH is used, and only its first key pair name,
        // so that endpoint must list at least one name or get(0) throws. Without an SSH endpoint,
        // the key pair name and URL stay unset, and getDevContainerMap filters on that.
        if (notebook.getEndPoints() != null) {
            for (EndPoints endPoint : notebook.getEndPoints()) {
                if ("SSH".equals(endPoint.getService())) {
                    devContainer.setKeypairName(endPoint.getKeyPairNames().get(0));
                    devContainer.setUrl(endPoint.getUri());
                    break;
                }
            }

        }
        return devContainer;
    }


    /**
     * Builds the SSH view of a notebook; the SSH endpoint URI becomes the access URL that
     * configDevContainer parses.
     */
    private static DevContainerSSH notebookToDevContainerSSH(Notebook notebook) {
        DevContainerSSH devContainerSSH = new DevContainerSSH();
        devContainerSSH.setId(notebook.getId());
        devContainerSSH.setFlavor(notebook.getFlavor());
        // The instance id is the notebook id with 0 appended, so abc becomes abc0. It serves as
        // the web server id and as each interpreter entry's web server config id, which ties those
        // XML entries together.
        devContainerSSH.setInstanceId(notebook.getId() + "0");
        devContainerSSH.setName(notebook.getName());
        devContainerSSH.setStatus(notebook.getStatus());
        devContainerSSH.setImageName(notebook.getImage().getDescription());
        if (notebook.getEndPoints() != null) {
            for (EndPoints endPoint : notebook.getEndPoints()) {
                if ("SSH".equals(endPoint.getService())) {
                    devContainerSSH.setKeypairName(endPoint.getKeyPairNames().get(0));
                    devContainerSSH.setAccessUrl(endPoint.getUri());
                    break;
                }
            }

        }
        return devContainerSSH;
    }
    // 配置开发环境
    public static boolean configDevContainer(DevContainerSSH devContainerSSH, String keypairAddress, String projectXMLPath) {
        // Returns false only when the access URL is missing; otherwise it returns true once the
        // XML writes have run.
        if (devContainerSSH.getAccessUrl() != null) {
            String accessUrl = devContainerSSH.getAccessUrl();
            // getIPPort must find both host and port, because a missing port hands null to
            // parseInt, which throws NumberFormatException.
            Map<String, String> iPPortMap = getIPPort(accessUrl);
            RemoteInfo remoteInfo = new RemoteInfo();
            remoteInfo.setHost(iPPortMap.get(IP));
            remoteInfo.setPort(Integer.parseInt(iPPortMap.get(PORT)));
            remoteInfo.setUser(MA_USER);
            remoteInfo.setIdentity(keypairAddress);
            // The remote Python interpreters are queried over SSH as ma-user with the given key
            // file before any XML is written, and the resulting map drives configJdkTable.
            Map<String, String> pythonPathMap = SSHUtil.getPythonMap(remoteInfo);

            // The SSH config and web server entries share the container id as the SSH config id,
            // and the web server and interpreter entries share the instance id.
            configSSHConfigs(devContainerSSH, iPPortMap, keypairAddress);

            configWebServers(devContainerSSH, iPPortMap);

            configJdkTable(pythonPathMap, devContainerSSH);
            //生成deployment.xml
            configDeploymentXml(devContainerSSH, projectXMLPath);
            return true;
        } else {
            logger.info("connectDevContainer:AccessUrl is null");
            return false;
        }
    }

    /**
     * Builds the SSH connection entry with user ma-user, the key file path, and a custom display
     * name equal to the container name.
     */
    private static void configSSHConfigs(DevContainerSSH devContainerSSH, Map<String, String> iPPortMap, String keypairAddress) {
        // 构建sshConfigs.xml
        SSHConfigs sshConfigs = new SSHConfigs();
        sshConfigs.setPort(iPPortMap.get(PORT));
        sshConfigs.setHost(iPPortMap.get(IP));
        sshConfigs.setUsername(MA_USER);
        sshConfigs.setNameFormat(CUSTOM);
        sshConfigs.setKeyPath(keypairAddress);
        sshConfigs.setCustomName(devContainerSSH.getName());
        sshConfigs.setId(devContainerSSH.getId());
        sshConfigs.setFlag("ModelArts");
        XMLUtil.generateSSHConfigsXML(sshConfigs);
    }

    /**
     * Describes an SFTP deployment server that authenticates by key pair and refers to the SSH
     * config by container name and id.
     */
    private static void configWebServers(DevContainerSSH devContainerSSH, Map<String, String> iPPortMap) {
        // 构建webServers.xml
        WebServers webServers = new WebServers();
        System.out.println(iPPortMap.get(IP));
        System.out.println(iPPortMap.get(PORT));
        webServers.setHost(iPPortMap.get(IP));
        webServers.setPort(iPPortMap.get(PORT));
        webServers.setAccessType(SFTP);
        webServers.setSshConfigId(devContainerSSH.getId());
        webServers.setName(devContainerSSH.getName());
        webServers.setSshConfig(devContainerSSH.getName());
        webServers.setKeyPair(TRUE);
        webServers.setId(devContainerSSH.getInstanceId());
        XMLUtil.generateWebServersXML(webServers);
    }

    /**
     * Writes one interpreter entry per map entry: the key is the remote interpreter path and the
     * value its Python version; an empty map writes none.
     */
    private static void configJdkTable(Map<String, String> pythonPathMap, DevContainerSSH devContainerSSH) {
        // 构建jdk.table.xml
        for (Map.Entry<String, String> entry : pythonPathMap.entrySet()) {
            String kernelName = entry.getKey();
            String pythonVersion = entry.getValue();
            String sftpSSH = devContainerSSH.getAccessUrl().replace("ssh", "sftp");
            String homePath = sftpSSH + kernelName;
            String jdkTableName = devContainerSSH.getName() + " " + pythonVersion + " (" + homePath + ")";
            JDKTable jdkTable = new JDKTable();
            jdkTable.setName(jdkTableName);
            jdkTable.setType(PYTHON_SDK);
            jdkTable.setVersion(pythonVersion);
            jdkTable.setHomePath(homePath);
            jdkTable.setInterpreterPath(kernelName);
            jdkTable.setHelpersPath(HELPERS_PATH);
            jdkTable.setInitialized(FALSE);
            jdkTable.setValid(TRUE);
            jdkTable.setRunAsRootViaSudo(FALSE);
            jdkTable.setSkeletonsPath("");
            jdkTable.setAddVersion("");
            jdkTable.setWebServerConfigId(devContainerSSH.getInstanceId());
            jdkTable.setWebServerConfigName(devContainerSSH.getName());
            jdkTable.setWebServerCredentialsId(sftpSSH);
            XMLUtil.generateJDKTableXML(jdkTable);
        }
    }

    /**
     * Maps the project directory placeholder to the remote pathMappings directory, under the
     * container name, in the deployment.xml at projectXMLPath.
     */
    private static void configDeploymentXml(DevContainerSSH devContainerSSH, String projectXMLPath){
        //构建deployment.xml
        DeploymentXml deploymentXml = new DeploymentXml();
        deploymentXml.setName(devContainerSSH.getName());
        deploymentXml.setDeploy(pathMappings);
        deploymentXml.setLocal(PROJECT_DIR);
        XMLUtil.generateDeploymentXML(deploymentXml, projectXMLPath);
    }


    /**
     * 操作开发环境
     */
    public static boolean operateDevContainer(String id, long duration, String action) {
        // Both backends return true only for HTTP 200; the isRoma path also needs success to be
        // true in the reply.
        Credential credential = SingleInstance.getInstance().getCredential();
        if (credential.isRoma()) {
            return operateRomaDevContainer(id, duration, action, credential);
        }
        return operateNotebook(id, duration, action, credential);
    }

    private static boolean operateNotebook(String id, long duration, String action, Credential credential) {
        Map<String, String> paramMap = new HashMap<>();
        // Only start sends a duration; stop and any other action go out with no extra parameters
        // and an empty body.
        switch (action) {
            case "stop":
                break;
            case "start":
                paramMap.put("duration", String.valueOf(duration));
                break;
            default:
                break;
        }
        ResponseMessage responseMessage = APIGService.operateNotebook(credential, paramMap, id, action, "");
        if (responseMessage.getCode() != HttpURLConnection.HTTP_OK) {
            logError(responseMessage);
            return false;
        } else {
            return true;
        }
    }

    private static boolean operateRomaDevContainer(String id, long duration, String action, Credential credential) {
        ObjectMapper mapper = new ObjectMapper();
        DevContainerStopStartRequest request = new DevContainerStopStartRequest();
        // For start, auto-stop is enabled with the given duration inside the options; for an
        // action other than stop or start, the request carries no action.
        switch (action) {
            case "stop":
                request.setAction(action);
                break;
            case "start":
                AutoStop autoStop = new AutoStop();
                autoStop.setEnable(true);
                autoStop.setDuration(duration);
                Options options = new Options();
                options.setAutoStop(autoStop);
                request.setAction(action);
                request.setOptions(options);
                break;
            default:
                break;
        }

        // If serialization fails, the call is still made, with an empty body.
        String body = "";
        try {
            body = mapper.writeValueAsString(request);
        } catch (IOException e) {
            logger.info(e);
        }
        Map<String, String> mapInfo = new HashMap<String, String>();
        mapInfo.put("id", id);

        //调用启停接口
        ResponseMessage responseMessage = APIGService.operateRomaDevContainer(credential, mapInfo, body);
        if (responseMessage.getCode() != HttpURLConnection.HTTP_OK) {
            logError(responseMessage);
            return false;
        } else {
            JsonNode jsonNode;
            try {
                jsonNode = JsonUtil.readTree(mapper, responseMessage.getMessage());
                return jsonNode.get("success").asBoolean();
            } catch (IOException e) {
                logError(responseMessage);
                return false;
            }
        }
    }

    // 得到accessUrl中的IP和端口
    public static Map<String, String> getIPPort(String accessUrl) {
        Map<String, String> IPPortMap = new HashMap<String, String>();
        Pattern patternIP = Pattern.compile("@.*:");
        // The port is the first run of five digits anywhere in the URL, 30022 above; a shorter
        // port is not found and PORT is absent from the map.
        Pattern patternPort = Pattern.compile("(\\d{5})");
        Matcher matcherIP = patternIP.matcher(accessUrl);
        if (matcherIP.find()) {
            String ipMatch = matcherIP.group();
            IPPortMap.put(IP, ipMatch.substring(1, ipMatch.length() - 1));
        }
        Matcher matcherPort = patternPort.matcher(accessUrl);
        if (matcherPort.find()) {
            IPPortMap.put(PORT, matcherPort.group());
        }
        return IPPortMap;
    }

    /**
     * Parses the data array of the reply into Notebook objects; any exception is logged together
     * with the reply and yields an empty list.
     */
    private static List<Notebook> getNotebookListFromResponse(ResponseMessage responseMessage) {
        List<Notebook> notebookList = new ArrayList<>();
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode jsonNode = JsonUtil.readTree(objectMapper, responseMessage.getMessage());
            String notebooks = String.valueOf(jsonNode.get("data"));
            System.out.println(notebooks);
            // A parametric List of Notebook type is needed because readValue with List.class alone
            // would produce maps instead of Notebook objects.
            JavaType javaType = objectMapper.getTypeFactory().constructParametricType(List.class, Notebook.class);
            notebookList = objectMapper.readValue(notebooks, javaType);
        } catch (Exception e) {
            logger.info(e);
            logError(responseMessage);
        }
        return notebookList;
    }

    /**
     * Needs both HTTP 200 and success true, then turns the notebooks array into DevContainer
     * objects; every other case returns an empty list.
     */
    private static List<DevContainer> getDevContainerListFromResponse(ResponseMessage responseMessage) {
        List<DevContainer> devContainerInfoList = new ArrayList<>();
        if (responseMessage.getCode() != HttpURLConnection.HTTP_OK) {
            logError(responseMessage);
        } else {
            JsonNode jsonNode = null;
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                jsonNode = JsonUtil.readTree(objectMapper, responseMessage.getMessage());
                boolean isSuccess = jsonNode.get("success").asBoolean();
                if (!isSuccess) {
                    logError(responseMessage);
                } else {
                    // String.valueOf turns the node back into JSON text, which the typed readValue
                    // then reads again.
                    String notebooks = String.valueOf(jsonNode.get("notebooks"));
                    JavaType javaType = objectMapper.getTypeFactory().constructParametricType(List.class, DevContainer.class);
                    devContainerInfoList = objectMapper.readValue(notebooks, javaType);
                }
            } catch (IOException e) {
                logError(responseMessage);
            }
        }
        return devContainerInfoList;
    }

    /**
     * Runs the same checks as getDevContainerListFromResponse but reads the result object; on any
     * failure the caller gets the freshly constructed, unfilled DevContainerSSH.
     */
    private static DevContainerSSH getDevContainerSSHFromResponse(ResponseMessage responseMessage) {
        DevContainerSSH devContainerSSH = new DevContainerSSH();
        if (responseMessage.getCode() != HttpURLConnection.HTTP_OK) {
            logError(responseMessage);
        } else {
            JsonNode jsonNode = null;
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                jsonNode = JsonUtil.readTree(objectMapper, responseMessage.getMessage());
                boolean isSuccess = jsonNode.get("success").asBoolean();
                if (!isSuccess) {
                    logError(responseMessage);
                } else {
                    String result = String.valueOf(jsonNode.get("result"));
                    devContainerSSH = objectMapper.readValue(result, DevContainerSSH.class);
                }
            } catch (IOException e) {
                logError(responseMessage);
            }
        }
        return devContainerSSH;
    }

    /**
     * Does not check the HTTP status: the whole body is read as a Notebook and converted, and only
     * a parse failure falls back to an unfilled DevContainerSSH.
     */
    private static DevContainerSSH getHECSSHFromResponse(ResponseMessage responseMessage) {
        DevContainerSSH devContainerSSH = new DevContainerSSH();
        JsonNode jsonNode = null;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            jsonNode = JsonUtil.readTree(objectMapper, responseMessage.getMessage());
            Notebook notebook = objectMapper.readValue(jsonNode.toString(), Notebook.class);
            devContainerSSH = notebookToDevContainerSSH(notebook);

        } catch (IOException e) {
            logError(responseMessage);
        }
        return devContainerSSH;
    }

    private static List<DevContainer> getDevContainerFromOwner(List<DevContainer> devContainerList, Credential credential) {
        List<DevContainer> devContainersOwnerList = new ArrayList<>();
        for (DevContainer devContainer : devContainerList) {
            if (devContainer.getCreator().equals(credential.getW3Account())) {
                devContainersOwnerList.add(devContainer);
            }
        }
        return devContainersOwnerList;
    }

    /**
     * Logs the status code and body on two lines at info level.
     */
    private static void logError(ResponseMessage responseMessage) {
        logger.info(responseMessage.getCode() + "\n" + responseMessage.getMessage());
    }
}
