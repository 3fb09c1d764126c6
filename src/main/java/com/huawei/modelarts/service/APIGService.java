/*
 * Wraps each remote operation this client uses (notebooks, Roma dev containers, IAM projects,
 * training jobs and their logs, models, specs, engines, pools and object-storage listings) in one
 * static call that returns a ResponseMessage. Most public methods build a URL from GeneralService
 * with the credential's region and project id, plus optional query parameters or a JSON body, then
 * hand it to getHttpResponse, postHttpResponse or deleteHttpResponse. Those build a Request in
 * getCommonRequest and turn it into an HttpClient request. That request is either signed by the
 * gateway SDK Client or built by RestClient, depending on the singleton credential's isRoma flag.
 * It runs on a fresh client, through the singleton's proxy when one is set. Transport failures are
 * logged and come back as a message with code 0 instead of an exception.
 */
package com.huawei.modelarts.service;

import com.cloud.apigateway.sdk.utils.Client;
import com.cloud.apigateway.sdk.utils.Request;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.modelarts.instance.Credential;
import com.huawei.modelarts.instance.CustProxy;
import com.huawei.modelarts.instance.ResponseMessage;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.train.TrainingJob;
import com.intellij.openapi.diagnostic.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class APIGService {

    /**
     * Shared by every static method; request failures are logged here at info level and never
     * rethrown to callers.
     */
    private static Logger logger = Logger.getInstance(APIGService.class);

    /**
     * Entries in param become query-string parameters unchanged; a null map adds none, because
     * getCommonRequest skips null.
     */
    public static ResponseMessage getNotebookList(Credential credential, Map<String, String> param) {
        System.out.println(credential.getProjectId());
        return getHttpResponse(GeneralService.getNotebookListURL(credential.getRegion(), credential.getProjectId()), param, credential);
    }

    public static ResponseMessage getNotebookInfo(Credential credential, Map<String, String> param, String id) {
        System.out.println(GeneralService.getNotebookInfoURL(credential.getRegion(), credential.getProjectId(), id));
        return getHttpResponse(GeneralService.getNotebookInfoURL(credential.getRegion(), credential.getProjectId(), id), param, credential);
    }

    /**
     * GeneralService puts the action into the URL. body must not be null, and an empty string
     * sends the POST with no entity.
     */
    public static ResponseMessage operateNotebook(Credential credential, Map<String, String> param, String id, String action, String body) {
        return postHttpResponse(GeneralService.operateNotebookURL(credential.getRegion(), credential.getProjectId(), id, action), credential, param, body);
    }

    /**
     * The Roma dev-container URLs take no region or project from the credential; the credential
     * supplies only keys and headers.
     */
    public static ResponseMessage getRomaDevContainerInfo(Credential credential, Map<String, String> param) {
        return getHttpResponse(GeneralService.getRomaDevContainerInfo(), param, credential);
    }

    public static ResponseMessage getRomaDevContainerList(Credential credential, Map<String, String> param, String body) {
        return postHttpResponse(GeneralService.getRomaDevContainerList(), credential, param, body);
    }

    public static ResponseMessage operateRomaDevContainer(Credential credential, Map<String, String> param, String body) {
        return postHttpResponse(GeneralService.getRomaDevContainerAction(), credential, param, body);
    }

    public static ResponseMessage getIAMProject(Credential credential, Map<String, String> param) {
        return getHttpResponse(GeneralService.getIAMProjectURL(credential.getRegion()), param, credential);
    }

    /**
     * Sends DELETE with no query parameters; the model id is carried only in the URL.
     */
    public static ResponseMessage deleteJobModel(Credential credential, String modelID) {
        return deleteHttpResponse(GeneralService.getDeleteJobModelURL(credential.getRegion(), credential.getProjectId(), modelID), null, credential);
    }

    public static ResponseMessage getDeduceServiceStatus(Credential credential, String serviceID) {
        return getHttpResponse(GeneralService.getDeduceServiceStatus(credential.getRegion(), credential.getProjectId(), serviceID), null, credential);
    }

    public static ResponseMessage getDetailJobModel(Credential credential, String modelID) {
        return getHttpResponse(GeneralService.getDetailJobModelURL(credential.getRegion(), credential.getProjectId(), modelID), null, credential);
    }

    public static ResponseMessage deployJobModel(Credential credential, String body) {
        return postHttpResponse(GeneralService.getDeployJobModelURL(credential.getRegion(), credential.getProjectId()), credential, null, body);
    }

    public static ResponseMessage importJobModel(Credential credential, String body) {
        return postHttpResponse(GeneralService.getImportJobModelURL(credential.getRegion(), credential.getProjectId()), credential, null, body);
    }

    /**
     * The empty string tells getPOSTRequest to set no body, so the stop request carries only the
     * URL and headers.
     */
    public static ResponseMessage stopTrainJob(Credential credential, TrainingJob job) {
        return postHttpResponse(GeneralService.getStopTrainJobURL(credential.getRegion(), credential.getProjectId(), job), credential, null, "");
    }

    /**
     * Posts the serialized job configuration, either as a new job or as a new version of an
     * existing one.
     */
    public static ResponseMessage createTrainJob(Credential credential, TrainingJob job) {
        String configStr = getConfigStr(job);
        // A null config means Jackson could not serialize it, so no request is sent and an
        // internal-error status is returned locally.
        if (configStr == null) {
            return new ResponseMessage(HttpURLConnection.HTTP_INTERNAL_ERROR, "Parse the Config Dialog message Error");
        }
        // A job with no id yet is created fresh; one with an id, for example after a first run,
        // gets a new version under that job's URL.
        if (job.getJobId() == null) {
            return postHttpResponse(GeneralService.getCreateNewTrainJobURL(credential.getRegion(), credential.getProjectId()), credential, null, configStr);
        } else {
            return postHttpResponse(GeneralService.getCreateVersionTrainJobURL(credential.getRegion(), credential.getProjectId(), job), credential, null, configStr);
        }
    }

    /**
     * Builds the JSON body for createTrainJob and returns null if serialization fails. An empty or
     * null custom boot command (a MindStudio tf test sets none) skips the rewrite.
     */
    private static String getConfigStr(TrainingJob job) {
        // The original command is kept so the finally block can put it back after serialization,
        // leaving the caller's object unchanged.
        String oldCustomBootCommand = job.getConfiguration().getConfig().getCustomBootCommand();
        // isNotEmpty is false for both null and "", so neither value reaches
        // updateCustomImageJobParams.
        boolean needUpdate = StringUtils.isNotEmpty(oldCustomBootCommand);
        if (needUpdate) {
            updateCustomImageJobParams(job);
        }

        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(job.getConfiguration());
        } catch (JsonProcessingException e) {
            logger.info("[MA-PyCharm-Plugin] get training job config exception: " + e.getMessage());
            return null;
        } finally {
            // Runs whether or not serialization succeeds, so the appended flags appear only in the
            // JSON that is sent.
            if (needUpdate) {
                job.getConfiguration().getConfig().setCustomBootCommand(oldCustomBootCommand);
            }
        }
    }

    private static void updateCustomImageJobParams(TrainingJob job) {
        String customBootCommand = job.getConfiguration().getConfig().getCustomBootCommand();
        if (!customBootCommand.contains("--data_url")) {
            customBootCommand += " --data_url s3:/" + job.getConfiguration().getConfig().getDataDirOnObs();
        }
        if (!customBootCommand.contains("--train_url")) {
            customBootCommand += " --train_url s3:/" + job.getConfiguration().getConfig().getTrainOutputDirOnObs();
        }
        job.getConfiguration().getConfig().setCustomBootCommand(customBootCommand);
    }

    public static ResponseMessage getTrainingJobList(Credential credential) {
        System.out.println(GeneralService.getTrainProjectJobInfoURL(credential.getRegion(), credential.getProjectId()));
        return getHttpResponse(GeneralService.getTrainProjectJobInfoURL(credential.getRegion(), credential.getProjectId()), null, credential);
    }

    public static ResponseMessage getSpecInfo(Credential credential) {
        return getHttpResponse(GeneralService.getSpecInfoURL(credential.getRegion(), credential.getProjectId()), null, credential);
    }

    /**
     * The engine name "custom" sends no engine_name filter, so the full spec list is requested;
     * engineName must not be null.
     */
    public static ResponseMessage getSpecInfoByEngine(Credential credential, String engineName) {
        Map<String, String> param = new HashMap<>();
        if (!engineName.equals("custom")) {
            param.put("engine_name", engineName);
        }
        return getHttpResponse(GeneralService.getSpecInfoURL(credential.getRegion(), credential.getProjectId()), param, credential);
    }

    public static ResponseMessage getEngineInfo(Credential credential) {
        return getHttpResponse(GeneralService.getEngineInfoURL(credential.getRegion(), credential.getProjectId()), null, credential);
    }

    public static ResponseMessage getInferSpecInfo(Credential credential) {
        return getHttpResponse(GeneralService.getInferSpecUrl(credential.getRegion(), credential.getProjectId()), null, credential);
    }

    public static ResponseMessage getTrainJobVersionDetail(Credential credential, TrainingJob job) {
        return getHttpResponse(GeneralService.getTrainJobVersionDetailURL(credential.getRegion(), credential.getProjectId(), job), null, credential);
    }

    /**
     * Uses the singleton's credential, not a parameter. The version uid travels as a query
     * parameter on the shared waiting-job URL.
     */
    public static ResponseMessage getWaitingTrainJobDetail(String versionUid) {
        Credential credential = SingleInstance.getInstance().getCredential();
        String url = GeneralService.getTrainWaitingJobURL(credential.getRegion(), credential.getProjectId());
        HashMap param = new HashMap<>();
        param.put("version_uid", versionUid);
        return getHttpResponse(url, param, credential);
    }

    /**
     * Same URL and version_uid parameter as getWaitingTrainJobDetail, but sent as DELETE.
     */
    public static ResponseMessage deleteWaitingTrainJob(String versionUid) {
        Credential credential = SingleInstance.getInstance().getCredential();
        String url = GeneralService.getTrainWaitingJobURL(credential.getRegion(), credential.getProjectId());
        HashMap param = new HashMap<>();
        param.put("version_uid", versionUid);
        return deleteHttpResponse(url, param, credential);
    }

    public static ResponseMessage getTrainJobLogName(Credential credential, TrainingJob job) {
        return getHttpResponse(GeneralService.getTrainJobLogNameURL(credential.getRegion(), credential.getProjectId(), job), null, credential);
    }

    /**
     * With a non-empty baseLine, base_line and order=desc are sent; otherwise only order=asc.
     * log_file and lines=500 are sent either way.
     */
    public static ResponseMessage getTrainJobLogContent(Credential credential, TrainingJob job, String logName, String baseLine) {
        Map<String, String> param = new HashMap<>(2);
        param.put("log_file", logName);
        if (StringUtils.isNotEmpty(baseLine)) {
            param.put("base_line", baseLine);
            param.put("order", "desc");
        } else {
            param.put("order", "asc");
        }
        param.put("lines", "500");
        logger.info("get log content, baseline: " + baseLine);
        return getHttpResponse(GeneralService.getTrainJobLogContentURL(credential.getRegion(), credential.getProjectId(), job), param, credential);
    }

    public static ResponseMessage getTrainJobVersionInfo(Credential credential, long jobId) {
        return getHttpResponse(GeneralService.getTrainJobVersionInfoURL(credential.getRegion(), credential.getProjectId(), jobId), null, credential);
    }

    /**
     * Every GET except the object-content read decodes the response body as UTF-8.
     */
    private static ResponseMessage getHttpResponse(String url, Map<String, String> param, Credential credential) {
        return getHttpResponse(url, param, credential, "UTF-8");
    }

    /**
     * Any exception from building, signing, TLS setup or I/O is caught here. Code 0 is not an HTTP
     * status, so callers can tell a local failure from a server reply, and non-2xx replies come
     * back with their real code and body.
     */
    private static ResponseMessage getHttpResponse(String url, Map<String, String> param, Credential credential, String charset) {
        try {
            return httpResponse(getGETRequest(url, param, credential), charset);
        } catch (Exception e) {
            logger.info("[MA-PyCharm-Plugin] getHttpResponse url: " + url +
                ", param: " + toString(param) + ", exception:" + e.getMessage());
            return new ResponseMessage(0, "Get common http request exception error.");
        }
    }

    /**
     * DELETE counterpart of getHttpResponse, with the same logging and code-0 result on failure.
     */
    private static ResponseMessage deleteHttpResponse(String url, Map<String, String> param, Credential credential) {
        try {
            return httpResponse(getDELETERequest(url, param, credential), "UTF-8");
        } catch (Exception e) {
            logger.info("[MA-PyCharm-Plugin] deleteHttpResponse url: " + url +
                ", param: " + toString(param) + ", exception:" + e.getMessage());
            return new ResponseMessage(0, "Get common http request exception error.");
        }
    }

    /**
     * Its parameter order differs from the GET and DELETE helpers: credential comes before param.
     * Failures are handled the same way.
     */
    private static ResponseMessage postHttpResponse(String url, Credential credential, Map<String, String> param, String body) {
        try {
            return httpResponse(getPOSTRequest(url, param, body, credential), "UTF-8");
        } catch (Exception e) {
            logger.info("[MA-PyCharm-Plugin] postHttpResponse url: " + url +
                ", param: " + toString(param) + ", exception:" + e.getMessage());
            return new ResponseMessage(0, "Get common http request exception error.");
        }
    }

    /**
     * Used only for log text. Null gives "", otherwise entries print like "[a=1, b=2]" in the
     * map's own iteration order.
     */
    private static String toString(Map<String, String> param) {
        return param == null ? "" : Arrays.toString(param.entrySet().toArray());
    }

    private static Request getGETRequest(String url, Map<String, String> param, Credential credential) throws Exception {
        return getCommonRequest("GET", url, param, credential);
    }

    private static Request getDELETERequest(String url, Map<String, String> param, Credential credential) throws Exception {
        return getCommonRequest("DELETE", url, param, credential);
    }

    /**
     * An empty body leaves the request without an entity. A null body throws inside the caller's
     * try and ends as code 0.
     */
    private static Request getPOSTRequest(String url, Map<String, String> param, String body, Credential credential) throws Exception {
        Request request = getCommonRequest("POST", url, param, credential);
        if (!body.equals("")) {
            request.setBody(body);
        }
        return request;
    }

    /**
     * Builds the unsigned request shared by GET, POST and DELETE; signing happens later in
     * getHttpResponse(Request, client).
     */
    private static Request getCommonRequest(String method, String url, Map<String, String> param, Credential credential) throws Exception {
        Request request = new Request();
        // The key and secret are set only when non-empty, so a credential without them leaves the
        // SDK defaults in place.
        if (StringUtils.isNotEmpty(credential.getAk())) {
            request.setKey(credential.getAk());
        }
        if (StringUtils.isNotEmpty(credential.getSk())) {
            request.setSecret(credential.getSk());
        }
        request.setMethod(method);
        request.setUrl(url);
        if (param != null) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                request.addQueryStringParam(entry.getKey(), entry.getValue());
            }
        }
        // Both headers are fixed to JSON for every call, including the object-content read whose
        // body is decoded as ISO-8859-1.
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Accept", "application/json");
        // X-Project-Id goes only on URLs under the region's endpoint, and only when region and
        // project name differ. Example: region "r1" with project name "r1" gets no header; project
        // name "r1_x" gets it.
        if (url.startsWith(GeneralService.getMaEndpoint(credential.getRegion())) && !StringUtils.equals(credential.getRegion(), credential.getProjectName())) {
            request.addHeader("X-Project-Id", credential.getProjectId());
        }
        // Roma calls carry identity in headers, and the app token is sent under two header names.
        if (credential.isRoma()) {
            request.addHeader("App-Token", credential.getAppToken());
            request.addHeader("csb-token", credential.getAppToken());
            request.addHeader("App-ID", credential.getAppId());
            request.addHeader("W3-Account", credential.getW3Account());
            request.addHeader("Region", credential.getRegion());
        }
        return request;
    }

    /**
     * Each call builds its own client and closes it in finally. The body is read fully in the given
     * charset before that happens, because the stream is unusable once the client is closed.
     */
    private static ResponseMessage httpResponse(Request request, String charset) throws Exception {
        CloseableHttpClient client = null;
        try {
            client = getHttpClient();
            HttpResponse response = getHttpResponse(request, client);
            ResponseMessage message = new ResponseMessage();
            // The status is copied as is; nothing here treats non-2xx as an error, so callers must
            // check the code.
            message.setCode(response.getStatusLine().getStatusCode());
            message.setMessage(EntityUtils.toString(response.getEntity(), charset));
            return message;
        } finally {
            if (client != null) {
                try {
                    client.close();
                } catch (IOException e) {
                    logger.info("APIGService getHttpResponse close client exception." + e.getMessage());
                }
            }
        }
    }

    /**
     * Uses the JVM's default SSL context and trust store. A new client per call means connections
     * are never reused between requests.
     */
    private static CloseableHttpClient getHttpClient() throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContexts.createDefault();
        SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext);
        return HttpClients.custom()
            .setSSLSocketFactory(sslSocketFactory)
            .build();
    }

    /**
     * The signing path depends on the singleton's credential, not on the one the Request was built
     * from. The two should match, or a request may be built one way and signed the other.
     */
    private static HttpResponse getHttpResponse(Request request, CloseableHttpClient client) throws Exception {
        HttpRequestBase httpRequestBase;
        if (SingleInstance.getInstance().getCredential().isRoma()) {
            httpRequestBase = RestClient.getHttpRequestBase(request);
        } else {
            httpRequestBase = Client.sign(request);
        }
        CloseableHttpResponse response;
        CustProxy custProxy = SingleInstance.getInstance().getProxy();
        // With a proxy, the request is routed through it over plain http. The proxy username and
        // password are scoped to that host and port and passed in a per-call context.
        if (custProxy != null) {
            HttpHost proxy = new HttpHost(custProxy.getHost(), custProxy.getPort(), "http");
            RequestConfig config = RequestConfig.custom().setProxy(proxy).build();
            CredentialsProvider credsProvider = new BasicCredentialsProvider();
            credsProvider.setCredentials(new AuthScope(proxy), new UsernamePasswordCredentials(custProxy.getUsername(), custProxy.getPassword()));
            HttpClientContext context = HttpClientContext.create();
            context.setCredentialsProvider(credsProvider);
            httpRequestBase.setConfig(config);
            response = client.execute(httpRequestBase, context);
        } else {
            response = client.execute(httpRequestBase);
        }
        return response;
    }

    /**
     * The object name is URL-safe Base64 encoded so that "/" in a key cannot add path segments.
     * For example, "a/b" becomes "YS9i". UTF-8 is always supported, so the empty-message branch
     * does not run in practice. The content is read as ISO-8859-1, one character a byte, so that
     * binary objects keep their bytes.
     */
    public static ResponseMessage getRomaS3ObjContent(String fileServerAddress, String bucket, String objName) {
        Credential credential = SingleInstance.getInstance().getCredential();
        String encodeObjectName;
        try {
            encodeObjectName = Base64.getUrlEncoder().encodeToString(objName.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            logger.info("APIGService - getRomaS3ObjContent : objName get utf-8 bytes exception error.");
            return new ResponseMessage();
        }
        // Region, app token, bucket and encoded name each fill one path segment of the file-server
        // URL; there are no query parameters.
        String url = fileServerAddress + "/rest/boto3/s3/HEC/" + credential.getRegion() + "/" + credential.getAppToken() + "/" + bucket + "/" + encodeObjectName;
        return getHttpResponse(url, null, credential, "ISO-8859-1");
    }

    /**
     * Lists buckets with a GET that carries only the app id as a query parameter.
     */
    public static ResponseMessage getRomaS3BucketList(Credential credential) {
        String url = GeneralService.getRomaS3EndPoint() + "/listbuckets";
        Map<String, String> param = new HashMap<>();
        param.put("appid", credential.getAppId());
        return getHttpResponse(url, param, credential);
    }

    /**
     * Looks up the file server's address for one bucket by its id.
     */
    public static ResponseMessage getRomaS3FileServerAddress(Credential credential, String bucketId) {
        String url = GeneralService.getRomaEndPoint() + "/api/userconsole/get/hec/fileserver/ip/and/port";
        Map<String, String> param = new HashMap<>();
        param.put("id", bucketId);
        return getHttpResponse(url, param, credential);
    }

    /**
     * The listing request is not posted. It is serialized to JSON, URL-safe Base64 encoded and
     * sent as the requestbody query parameter, with pointer "/" and size "100" fixed.
     */
    public static ResponseMessage getRomaS3FileList(Credential credential, String bucketId, String path) {
        String url = GeneralService.getRomaS3EndPoint() + "/bucket/filelist";
        Map<String, String> body = new HashMap<>();
        body.put("id", bucketId);
        body.put("path", path);
        body.put("pointer", "/");
        body.put("size", "100");
        ObjectMapper mapper = new ObjectMapper();
        ResponseMessage responseMessage = new ResponseMessage();
        String bodyJson;
        try {
            bodyJson = mapper.writeValueAsString(body);
        } catch (JsonProcessingException e) {
            logger.info("[MA-PyCharm-Plugin] Failed to convert body to json. Exception: " + e.getMessage());
            // Returns the error locally without sending a request; the 50 is the code these Roma
            // helpers use for local failures.
            responseMessage.setCode(50);
            responseMessage.setMessage("Failed to get roma s3 file list. Error message: " + e.getMessage());
            return responseMessage;
        }
        String bodyBase64;
        try {
            bodyBase64 = Base64.getUrlEncoder().encodeToString(bodyJson.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            logger.info("APIGService - getRomaS3FileList : bodyJson get utf-8 bytes exception : " + e.getMessage());
            responseMessage.setCode(50);
            responseMessage.setMessage("Failed to get roma s3 file list. Error message: " + e.getMessage());
            return responseMessage;
        }
        Map<String, String> param = new HashMap<>();
        param.put("appid", credential.getAppId());
        param.put("requestbody", bodyBase64);
        return getHttpResponse(url, param, credential);
    }

    /**
     * The path is URL-safe Base64 encoded as objectkey. nextMarker is passed through as given for
     * the next page, and the vendor is fixed to HEC.
     */
    public static ResponseMessage getRomaS3FileListWithSubDir(Credential credential, String fileServerAddress, String bucketName, String path, String nextMarker) {
        String url = fileServerAddress + "/rest/boto3/s3/list/bucket/objectkeys";
        String encodeObjectKey;
        try {
            encodeObjectKey = Base64.getUrlEncoder().encodeToString(path.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            logger.info("APIGService - getRomaS3ObjContent : objName get utf-8 bytes exception error.");
            return new ResponseMessage();
        }
        Map<String, String> param = new HashMap<>();
        param.put("region", credential.getRegion());
        param.put("vendor", "HEC");
        param.put("bucketid", bucketName);
        param.put("objectkey", encodeObjectKey);
        param.put("apptoken", credential.getAppToken());
        param.put("nextmarker", nextMarker);
        return getHttpResponse(url, param, credential);
    }

    /**
     * The bucket id goes in the query string and the object key in a JSON body, so this is a POST
     * even though it only reads metadata.
     */
    public static ResponseMessage getRomaS3Metadata(Credential credential, String bucketId, String path) {
        String url = GeneralService.getRomaS3EndPoint() + "/object/metadata";
        Map<String, String> param = new HashMap<>();
        param.put("id", bucketId);
        Map<String, String> body = new HashMap<>();
        body.put("objectKey", path);
        ObjectMapper mapper = new ObjectMapper();
        ResponseMessage responseMessage = new ResponseMessage();
        String bodyJson;
        try {
            bodyJson = mapper.writeValueAsString(body);
        } catch (JsonProcessingException e) {
            String errorMessage = "Failed to get roma s3 metadata. Error message: " + e.getMessage();
            logger.info("[MA-PyCharm-Plugin] getRomaS3Metadata " + errorMessage);
            responseMessage.setCode(50);
            responseMessage.setMessage(errorMessage);
            return responseMessage;
        }
        return postHttpResponse(url, credential, param, bodyJson);
    }

    /**
     * Always asks for user-defined pools, 100 per page. The status filter is added only when the
     * singleton credential is not Roma. Example: engine "custom" on a non-Roma credential sends
     * pool_type, per_page and status but no engine_name.
     */
    public static ResponseMessage getExclusiveList(Credential credential, String engineName) {
        Map<String, String> params = new HashMap<>();
        if (!engineName.equals("custom")) {
            params.put("engine_name", engineName);
        }
        params.put("pool_type", "USER_DEFINED");
        params.put("per_page", "100");
        if (!SingleInstance.getInstance().getCredential().isRoma()) {
            params.put("status", "RUNNING-SCALINGUP");
        }

        return getHttpResponse(GeneralService.getExclusiveUrl(credential), params, credential);
    }
}
