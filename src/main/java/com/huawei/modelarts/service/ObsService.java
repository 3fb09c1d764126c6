/*
 * Moves a project's files to and from object storage, choosing on each call between the OBS SDK
 * and a Roma S3 file server reached over HTTP, based on SingleInstance's current credential.
 * Uploads start from getAvailableFiles, which builds a map from object key to local file;
 * uploadFile then sends each entry and checks the job task between files, so a stopped or finished
 * task ends the loop. Downloads go the other way: checkOBSFile maps remote keys to local files and
 * prepares directories, and downLoadFile returns one object's text. On the Roma path most calls
 * first resolve the bucket name to an id, then the id to a file server address, each through a
 * fresh APIGService request. Each OBS client comes from getObsClient and is closed in a finally
 * block by the method that created it.
 */
package com.huawei.modelarts.service;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.modelarts.instance.Credential;
import com.huawei.modelarts.instance.CustProxy;
import com.huawei.modelarts.instance.ResponseMessage;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.roma.Bucket;
import com.huawei.modelarts.instance.train.Config;
import com.huawei.modelarts.task.BaseJobTask;
import com.huawei.modelarts.util.JsonUtil;
import com.huawei.modelarts.util.ViewPrint;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.obs.services.ObsClient;
import com.obs.services.ObsConfiguration;
import com.obs.services.exception.ObsException;
import com.obs.services.model.ListBucketsRequest;
import com.obs.services.model.ListObjectsRequest;
import com.obs.services.model.ObjectListing;
import com.obs.services.model.ObsBucket;
import com.obs.services.model.ObsObject;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.ProgressStatus;
import com.obs.services.model.PutObjectRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * OBS相关操作接口
 */
public class ObsService {
    /**
     * Shared logger; on most read paths failures are only logged here and turned into empty, false
     * or null results rather than thrown.
     */
    private static final Logger logger = Logger.getInstance(ObsService.class);

    /**
     * Walks filePath recursively and fills map with object key to local file, building keys from
     * the job's appUrl and each file's path relative to the project root. preLength must be the
     * length of the root's canonical path, because child paths are canonical. A repeated key
     * overwrites the earlier entry.
     */
    public static void getAvailableFiles(Project project, Map<String, File> map,
                                         String filePath, int preLength) throws IOException {
        // Bucket and appUrl are read from the project's job configuration on every call, including
        // each recursive one.
        String bucket = SingleInstance.getInstance().getJob(project)
                .getConfiguration().getConfig().getObsBucket();
        String codeDir = SingleInstance.getInstance().getJob(project)
                .getConfiguration().getConfig().getAppUrl();
        // appUrl must start with "/<bucket>/"; the leading slash and the slash after the bucket
        // are cut off. For bucket "b1" and appUrl "/b1/code/", keyPrefix is "code/".
        String keyPrefix = codeDir.substring(bucket.length() + 2);
        File file = new File(filePath);
        File[] flist = file.listFiles();
        // listFiles returns null when filePath is not a directory or cannot be read, so such a
        // path adds nothing.
        if (flist == null) {
            return;
        }
        for (File child : flist) {
            if (child.isFile()) {
                // preLength is the length of the root directory path, and the extra 1 drops the
                // separator after it. For root "/home/u/proj" (12 characters),
                // "/home/u/proj/src/a.py" becomes "src/a.py", and keyPrefix turns that into the key
                // "code/src/a.py".
                String objectKey = child.getCanonicalPath().substring(preLength + 1);
                // On Windows the relative path uses backslashes, which become "/" so keys take the
                // storage path form; for example "src\a.py" becomes "src/a.py".
                objectKey = SingleInstance.getInstance().isWinOS() ? objectKey.replaceAll("\\\\", "/") : objectKey;
                objectKey = keyPrefix + objectKey;
                map.put(objectKey, child);
            } else if (!child.getName().contains(".idea")
                    && !child.getName().contains("MA_LOG") && !child.getName().contains("venv")) {
                // Directories whose name contains ".idea", "MA_LOG" or "venv" anywhere are skipped
                // with all their contents. Other directories are recursed into with the same
                // preLength, so keys stay relative to the original root.
                getAvailableFiles(project, map, child.getCanonicalPath(), preLength);
            }
        }
    }

    /**
     * 创建obs文件系统上的文件夹
     *
     * @param bucketName String
     * @param dirPath    String
     * @throws Exception Exception
     */
    public static void createObsDir(String bucketName, String dirPath) throws Exception {
        // Writes an object of one zero byte under dirPath, so the key exists as a marker even with
        // nothing under it. An ObsException becomes a plain Exception carrying the response code
        // and status, and the client is closed either way.
        Credential credential = SingleInstance.getInstance().getCredential();
        ObsClient client = getObsClient(credential);
        try {
            client.putObject(bucketName, dirPath, new ByteArrayInputStream(new byte[1]));
        } catch (ObsException e) {
            String err = "ObsClient putObject catch ObsException. " + "Response code :" + e.getResponseCode() +
                    ", response status: " + e.getResponseStatus();
            throw new Exception(err);
        } finally {
            closeObsClient(client);
        }
    }

    /**
     * obs上传工具
     *
     * @param localFileMap Map<String, File>
     * @param config       Config
     * @throws Exception Exception
     */
    public static void uploadFile(Map<String, File> localFileMap, Config config, BaseJobTask task) throws Exception {
        // Roma credentials upload over HTTP and need the bucket id from config as well as its
        // name; otherwise the OBS SDK uploads using only the bucket name.
        Credential credential = SingleInstance.getInstance().getCredential();
        if (credential.isRoma()) {
            uploadFileToRomaS3(localFileMap, config.getObsBucket(), config.getObsBucketId(), task);
        } else {
            uploadFileToObs(localFileMap, config.getObsBucket(), task);
        }
    }

    /**
     * Returns the object keys under prefix, following paging, with the backend chosen by the
     * current credential. A failure yields the keys gathered so far, possibly none.
     */
    public static List<String> getObjectsNameList(String bucket, String prefix) {
        if (SingleInstance.getInstance().getCredential().isRoma()) {
            return getRomaS3ObjectsNameList(bucket, prefix);
        } else {
            return getObsObjectsNameList(bucket, prefix);
        }
    }

    /**
     * 获取文件夹下面所有文件的名字
     *
     * @param bucket 桶名
     * @param prefix 前缀 /copy-test-2/loss_and_acc/
     * @return List<String>
     */
    private static List<String> getRomaS3ObjectsNameList(String bucket, String prefix) {
        List<String> ret = new ArrayList<>();
        Credential credential = SingleInstance.getInstance().getCredential();
        // Two lookups come before the listing: bucket name to id, then id to file server address.
        // If either fails, the address is empty and the method returns an empty list.
        String bucketId = getRomaS3BucketId(bucket);
        String fileServerAddress = getRomaS3FileServerAddress(credential, bucketId);
        if (StringUtils.isEmpty(fileServerAddress)) {
            logger.info("Failed to get roma s3 file server.");
            return ret;
        }

        // The first request uses an empty marker, and each page's "nextmarker" feeds the next
        // request while "truncated" is true. A non-200 page breaks out of the loop and returns the
        // keys collected from earlier pages.
        String nextMarker = "";
        boolean truncated;
        do {
            ResponseMessage message = APIGService.getRomaS3FileListWithSubDir(credential, fileServerAddress, bucket,
                    prefix, nextMarker);
            if (message.getCode() != HttpURLConnection.HTTP_OK) {
                logger.info("Get S3 object name list failed. Code : " + message.getCode()
                        + ", message: " + message.getMessage());
                break;
            }

            ObjectMapper mapper = new ObjectMapper();
            try {
                JsonNode json = JsonUtil.readTree(mapper, message.getMessage());

                boolean isSuccess = json.get("success").asBoolean();
                if (isSuccess) {
                    // "objectKeys" is read as a list of maps, and only each map's "objectKey"
                    // value is kept.
                    List<Map> list = mapper.convertValue(json.get("objectKeys"), List.class);
                    for (Map<String, String> map: list) {
                        ret.add(map.get("objectKey"));
                    }

                    truncated = json.get("truncated").asBoolean();
                    nextMarker = json.get("nextmarker").asText();
                } else {
                    logger.info("S3 object name list response is not success: " + message.getMessage());
                    return ret;
                }
            } catch (IOException e) {
                logger.info("Parse S3 object name list response IOException: " + e.getMessage());
                return ret;
            }
        } while (truncated);
        return ret;
    }

    /**
     * 获取文件夹下面所有文件的名字
     *
     * @param bucket 桶名
     * @param prefix 前缀 /copy-test-2/loss_and_acc/
     * @return List<String>
     */
    private static List<String> getObsObjectsNameList(String bucket, String prefix) {
        Credential credential = SingleInstance.getInstance().getCredential();
        ObsClient client = getObsClient(credential);
        // Pages of up to 1000 keys are fetched. Each response's next marker is set on the same
        // request object, so the next call resumes after the last key returned.
        ListObjectsRequest request = new ListObjectsRequest(bucket);
        request.setPrefix(prefix);
        request.setMaxKeys(1000);
        ObjectListing result;
        List<String> ret = new ArrayList<String>();
        try {
            do {
                result = client.listObjects(request);
                for (ObsObject object : result.getObjects()) {
                    ret.add(object.getObjectKey());
                }
                request.setMarker(result.getNextMarker());
            } while (result.isTruncated());
        } catch (ObsException e) {
            logger.info("[MA-Pycharm-Plugin] obs getObsObjectsNameList catch ObsException : "
                    + e.getResponseCode() + ", " + e.getResponseStatus());
        } finally {
            closeObsClient(client);
        }
        return ret;
    }

    /**
     * OBS下载文件内容
     *
     * @param bucket 桶名
     * @param objName 对象名称
     * @return 文件内容 String
     */
    static String downLoadFile(String bucket, String objName) throws Exception {
        Credential credential = SingleInstance.getInstance().getCredential();
        if (credential.isRoma()) {
            // The Roma content's characters are turned back into bytes under ISO-8859-1 and those
            // bytes are decoded as UTF-8, so both backends return text read as UTF-8.
            return new String(downLoadRomaFile(bucket, objName).getBytes("ISO-8859-1"), "UTF-8");
        }
        return downLoadObsFile(bucket, objName);
    }

    /**
     * Fetches one object's content as text from the Roma file server after resolving the bucket id
     * and address. An empty address or a non-200 reply throws, with the bucket, object name and
     * response in the message.
     */
    public static String downLoadRomaFile(String bucket, String objName) throws Exception {
        String bucketId = getRomaS3BucketId(bucket);
        String fileServerAddress = getRomaS3FileServerAddress(SingleInstance.getInstance().getCredential(), bucketId);
        if (StringUtils.isEmpty(fileServerAddress)) {
            String errMsg = "fileServerAddress is empty. bucket:" + bucket;
            logger.info("[MA-Pycharm-Plugin] " + errMsg);
            throw new Exception(errMsg);
        }
        ResponseMessage message = APIGService.getRomaS3ObjContent(fileServerAddress, bucket, objName);
        if (message.getCode() == HttpURLConnection.HTTP_OK) {
            return message.getMessage();
        }
        String errMsg = "Failed to get roma object content. bucket:" + bucket
                + ", objectName:" + objName + ", response:" + message.getMessage() + ", code:" + message.getCode();
        logger.info("[MA-Pycharm-Plugin] " + errMsg);
        throw new Exception(errMsg);
    }

    /**
     * OBS下载文件内容
     *
     * @param bucket 桶名
     * @param objName 对象名称
     * @return 文件内容 String
     */
    private static String downLoadObsFile(String bucket, String objName) throws Exception {
        // 获取obs客户端连接
        InputStream input = null;
        // The three resources start as null so the finally block can close only those created
        // before a failure.
        ByteArrayOutputStream bos = null;
        ObsClient obsClient = null;
        String ret;
        try {
            Credential credential = SingleInstance.getInstance().getCredential();
            obsClient = getObsClient(credential);
            ObsObject obsObject = obsClient.getObject(bucket, objName);
            input = obsObject.getObjectContent();
            // Content is copied in 1024-byte chunks until read returns -1 and then decoded as
            // UTF-8 as a whole, so a multi-byte character split across chunks stays intact.
            byte[] b = new byte[1024];
            bos = new ByteArrayOutputStream();
            int len;
            while ((len = input.read(b)) != -1) {
                bos.write(b, 0, len);
            }
            ret = new String(bos.toByteArray(), "UTF-8");
        } catch (ObsException e) {
            String err = "obs getObject catch ObsException : " + e.getResponseCode()
                    + ", " + e.getResponseStatus();
            logger.info("[MA-Pycharm-Plugin]" + err);
            throw new Exception(err);
        } catch (IOException e) {
            logger.info("[MA-Pycharm-Plugin] obs downLoadObsFile exception : " + e.getMessage());
            throw e;
        } finally {
            closeResource(input, bos, obsClient);
        }
        return ret;
    }

    /**
     * Closes the stream, then the buffer, then the client, skipping nulls. An IOException is only
     * logged, so it never replaces the caller's result or exception.
     */
    private static void closeResource(InputStream input, ByteArrayOutputStream bos, ObsClient obsClient) {
        try {
            if (input != null) {
                input.close();
            }
            if (bos != null) {
                bos.close();
            }
            if (obsClient != null) {
                obsClient.close();
            }
        } catch (IOException e) {
            logger.info("[MA-Pycharm-Plugin] downLoadObsFile close resource IOException : " + e.getMessage());
        }
    }

    /**
     * Null-tolerant close used by the OBS paths; a close failure is logged and swallowed.
     */
    public static void closeObsClient(ObsClient client) {
        try {
            if (client != null) {
                client.close();
            }
        } catch (IOException e) {
            logger.info("ObsClient close IOException: " + e.getMessage());
        }
    }

    /**
     * Uploads each map entry under its key with a single client. The task is checked before each
     * file, so stopping takes effect between files rather than during one, and the client is still
     * closed on that early return.
     */
    private static void uploadFileToObs(Map<String, File> localFileMap, String bucketName, BaseJobTask task) throws Exception {
        Credential credential = SingleInstance.getInstance().getCredential();
        ObsClient client = getObsClient(credential);
        try {
            for (Map.Entry<String, File> entry : localFileMap.entrySet()) {
                if (task.isFinish() || task.isStop()) {
                    return;
                }
                PutObjectRequest request = new PutObjectRequest(bucketName, entry.getKey());
                request.setFile(entry.getValue());
                request.setProgressListener(new ProgressListener() {
                    @Override
                    public void progressChanged(ProgressStatus status) {
                        // The SDK calls this as the transfer advances, printing lines such as
                        // "code/a.py: 40%" to the task's console.
                        task.printOnView(entry.getKey() + ": " + status.getTransferPercentage() + "%", ConsoleViewContentType.NORMAL_OUTPUT);
                    }
                });
                // 1048576 bytes is 1 MiB, so a progress line is reported about once per MiB
                // transferred.
                request.setProgressInterval(1048576L);
                client.putObject(request);
            }
        } catch (ObsException e) {
            String err = "obs putObject catch ObsException : " + e.getResponseCode()
                    + ", " + e.getResponseStatus();
            logger.info("[MA-Pycharm-Plugin]" + err);
            throw new Exception(err);
        } finally {
            closeObsClient(client);
        }
    }

    private static void uploadFileToRomaS3(Map<String, File> localFileMap, String bucketName,
                                           String bucketId, BaseJobTask task) throws Exception {
        // The base URL is resolved once and shared by every file; each file then gets its own PUT
        // request.
        String url = getUploadRomaUrl(bucketId, bucketName);
        for (Map.Entry<String, File> entry : localFileMap.entrySet()) {
            if (task.isFinish() || task.isStop()) {
                return;
            }
            uploadSingleFileToRoma(entry.getKey(), entry.getValue(), url, task.getMainView());
        }
    }

    /**
     * Sends one file as a PUT body to url plus the encoded key. A non-success status throws with
     * the key, status code and response body. Success prints a single 100% line, because this path
     * reports no partial progress.
     */
    public static void uploadSingleFileToRoma(String key, File file,
            String url, ConsoleView view) throws Exception {
        // The key is Base64-encoded with the URL-safe alphabet and keeps its "=" padding; key "a"
        // encodes to "YQ==", so finalUrl is url followed by "YQ==".
        String objectKey = Base64.getUrlEncoder().encodeToString(key.getBytes("UTF-8"));
        String finalUrl = String.format("%s%s", url, objectKey);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), file);
        Request request = new Request.Builder().url(finalUrl).put(body).build();
        // A new client is built for each file, with 30-second connect, read and write timeouts.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS).writeTimeout(30000L,
                        TimeUnit.MILLISECONDS).build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                // the request url carries the app token, so it is kept out of the message
                String errorMsg = key + " upload failed!" + System.lineSeparator()
                        + "S3 Error Code: " + response.code() + ". Response Message:" + response.body().string();
                throw new Exception(errorMsg);
            }
            ViewPrint.info("↑ uploading " + key + " : 100%", view);
        } finally {
            // The response is closed even when the error branch throws, which releases its
            // connection.
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * 获取上传的s3的文件
     * @param bucketId bucketId
     * @param bucketName bucket name
     * @return 上传url地址
     */
    public static String getUploadRomaUrl(String bucketId, String bucketName) throws IOException {
        // Throws IOException when the bucket id cannot be mapped to a file server address, which
        // includes a null bucketId.
        Credential credential = SingleInstance.getInstance().getCredential();
        String fileServerAddress = getRomaS3FileServerAddress(credential, bucketId);
        if (StringUtils.isEmpty(fileServerAddress)) {
            throw new IOException("Failed to get roma s3 file server.");
        }
        StringBuilder sb = new StringBuilder();
        // The URL has the form <address>/rest/boto3/s3/HEC/<region>/<appToken>/<bucket>/. The
        // trailing slash is required because the encoded object key is appended directly by
        // uploadSingleFileToRoma.
        sb.append(fileServerAddress).append("/rest/boto3/s3/HEC/")
                .append(credential.getRegion());
        sb.append("/").append(credential.getAppToken()).append("/")
                .append(bucketName).append("/");
        return sb.toString();
    }

    /**
     * 获取obs桶列表
     *
     * @return List<String>
     * @throws Exception Exception
     */
    private static List<String> getObsBucket(Credential credential) throws Exception {
        // Lists buckets and keeps only names whose location equals the credential's region; an
        // ObsException is logged, wrapped and thrown.
        ObsClient client = null;
        try {
            client = getObsClient(credential);
            ListBucketsRequest request = new ListBucketsRequest();
            // Asks the service to include each bucket's location, which the region filter below
            // compares.
            request.setQueryLocation(true);
            List<ObsBucket> list = client.listBuckets(request);
            List<String> ret = new ArrayList<String>();
            for (ObsBucket obsBucket : list) {
                if (obsBucket.getLocation().equals(credential.getRegion())) {
                    ret.add(obsBucket.getBucketName());
                }
            }
            return ret;
        } catch (ObsException e) {
            String err = "obs getObsBucket catch ObsException : " + e.getResponseCode()
                    + ", " + e.getResponseStatus();
            logger.info("[MA-Pycharm-Plugin]" + err);
            throw new Exception(e);
        } finally {
            closeObsClient(client);
        }
    }

    /**
     * 获取obs访问客户端
     * @return ObsClient
     */
    public static ObsClient getObsClient(Credential credential) {
        // obs连接超时
        ObsConfiguration config = new ObsConfiguration();
        // Each call builds a new client that the caller must close. The socket timeout is 30
        // seconds, the connection timeout 10 seconds, and the endpoint comes from the credential's
        // region.
        config.setSocketTimeout(30000);
        config.setConnectionTimeout(10000);
        // 设置obs访问域名
        config.setEndPoint(GeneralService.getObsEndPoint(credential.getRegion()));
        // A configured proxy is applied; without a username, the proxy gets empty strings for user
        // and password instead of null.
        CustProxy proxy = SingleInstance.getInstance().getProxy();
        if (proxy != null) {
            if (proxy.getUsername() != null) {
                config.setHttpProxy(proxy.getHost(), proxy.getPort(), proxy.getUsername(), proxy.getPassword());
            } else {
                config.setHttpProxy(proxy.getHost(), proxy.getPort(), "", "");
            }
        }
        // 创建obsClient实例
        return new ObsClient(credential.getAk(), credential.getSk(), config);
    }

    /**
     * A blank name is reported as missing without any remote call. For Roma, a found id is also
     * written into the given Bucket when one is passed. For OBS, the name must be among the
     * buckets in the credential's region, and listing errors propagate.
     */
    public static boolean isBucketExist(String bucketName, Bucket bucket) throws Exception {
        if (StringUtils.isBlank(bucketName)) {
            logger.info("[MA-Pycharm-Plugin] bucketName is empty.");
            return false;
        }
        Credential credential = SingleInstance.getInstance().getCredential();
        if (credential.isRoma()) {
            String bucketId = ObsService.getRomaS3BucketId(bucketName);
            if (bucketId != null && bucket != null) {
                bucket.setId(bucketId);
            } else {
                logger.info("[MA-Pycharm-Plugin] bucket id is null.");
            }
            return bucketId != null;
        } else {
            List<String> bucketNameList = ObsService.getObsBucket(credential);
            return bucketNameList != null && bucketNameList.contains(bucketName);
        }
    }

    /**
     * Returns false when both bucket identifiers are blank or objectName is blank. Roma uses
     * bucketId and OBS uses bucketName, so the caller must supply the one that matches the current
     * credential.
     */
    public static boolean isDirNotEmpty(String bucketName, String bucketId, String objectName) {
        if ((StringUtils.isBlank(bucketName) && StringUtils.isBlank(bucketId))
                || StringUtils.isBlank(objectName)) {
            return false;
        }
        Credential credential = SingleInstance.getInstance().getCredential();
        if (credential.isRoma()) {
            return isRomaS3DirNotEmpty(credential, bucketId, objectName);
        } else {
            ObsClient obsClient = getObsClient(credential);
            try {
                ListObjectsRequest request = new ListObjectsRequest(bucketName);
                request.setPrefix(objectName);
                // One key is enough to show that something exists under the prefix, so the listing
                // is capped at one.
                request.setMaxKeys(1);
                ObjectListing result = obsClient.listObjects(request);
                return result != null && result.getObjects() != null && !result.getObjects().isEmpty();
            } catch (ObsException e) {
                // Any listing error is reported as an empty directory.
                logger.info("[MA-Pycharm-Plugin] Failed to check object exists. Catch ObsException:"
                        + e.getResponseCode() + ", " + e.getResponseStatus() + ",bucketName:" + bucketName
                        + ",objectName:" + objectName);
                return false;
            } finally {
                ObsService.closeObsClient(obsClient);
            }
        }
    }

    /**
     * Same argument rule as isDirNotEmpty: Roma reads bucketId and OBS reads bucketName.
     */
    public static boolean isFileExist(String bucketName, String bucketId, String filePathWithoutBucket) {
        if ((StringUtils.isBlank(bucketName) && StringUtils.isBlank(bucketId))
                || StringUtils.isBlank(filePathWithoutBucket)) {
            return false;
        }
        Credential credential = SingleInstance.getInstance().getCredential();
        if (credential.isRoma()) {
            return isRomaS3FileExist(credential, bucketId, filePathWithoutBucket);
        } else {
            ObsClient obsClient = getObsClient(credential);
            try {
                // getObjectMetadata throws ObsException for a missing object, and any such
                // exception, not only not-found, is reported as false.
                obsClient.getObjectMetadata(bucketName, filePathWithoutBucket);
                return true;
            } catch (ObsException e) {
                logger.info("[MA-Pycharm-Plugin] Failed to check file exists. Catch exception:" + e.getResponseCode()
                        + ", " + e.getResponseStatus() + ",bucketName:" + bucketName + ",objectName:"
                        + filePathWithoutBucket);
                return false;
            } finally {
                ObsService.closeObsClient(obsClient);
            }
        }
    }

    /**
     * True only for a 200 reply with "success" true and a non-empty "objects" array; any other
     * outcome, including a parse error, gives false.
     */
    private static boolean isRomaS3DirNotEmpty(Credential credential, String bucketId, String objectName) {
        ResponseMessage responseMessage = APIGService.getRomaS3FileList(credential, bucketId, objectName);
        if (responseMessage.getCode() != HttpURLConnection.HTTP_OK) {
            logger.info("[MA-Pycharm-Plugin] Failed to get roma s3 file list. Error code:" + responseMessage.getCode()
                    + ". Error message: " + responseMessage.getMessage());
            return false;
        }

        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonNode json = JsonUtil.readTree(mapper, responseMessage.getMessage());
            boolean isSuccess = json.get("success").asBoolean();
            if (!isSuccess) {
                logger.info("[MA-Pycharm-Plugin] Failed to get roma s3 file list. Response message: "
                        + responseMessage.getMessage());
                return false;
            }
            List objects = mapper.convertValue(json.get("objects"), List.class);
            return (objects != null && !objects.isEmpty());
        } catch (Exception e) {
            logger.info("[MA-PyCharm-Plugin] Failed to parse roma s3 file list response json. Response : "
                    + responseMessage.getMessage() + ". Exception: " + e.getMessage());
            return false;
        }
    }

    private static boolean isRomaS3FileExist(Credential credential, String bucketId, String objectName) {
        ResponseMessage responseMessage = APIGService.getRomaS3Metadata(credential, bucketId, objectName);
        if (responseMessage.getCode() != HttpURLConnection.HTTP_OK) {
            logger.info("[MA-Pycharm-Plugin] Failed to get roma s3 object metadata. Error code:"
                    + responseMessage.getCode() + ". Error message: " + responseMessage.getMessage());
            return false;
        }

        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonNode json = JsonUtil.readTree(mapper, responseMessage.getMessage());
            boolean isSuccess = json.get("success").asBoolean();
            if (isSuccess) {
                return true;
            }
            // A reply without success still counts as found unless its "msg" contains
            // "ResponseStatus: Not Found". toString keeps a text value's JSON quotes, and contains
            // still matches inside them. A missing "msg" field throws, and the catch turns that
            // into false.
            String msg = json.get("msg").toString();
            if (StringUtils.isNotEmpty(msg) && msg.contains("ResponseStatus: Not Found")) {
                return false;
            }
            return true;
        } catch (Exception e) {
            logger.info("[MA-PyCharm-Plugin] Failed to parse roma s3 metadata response json. Exception: "
                    + e.getMessage());
            return false;
        }
    }

    /**
     * Each call fetches the full bucket list again. Returns the id of the first bucket in the
     * credential's region whose name equals bucketName, or null when the list is empty or has no
     * match.
     */
    public static String getRomaS3BucketId(String bucketName) {
        List<Bucket> bucketList = getRomaS3RegionBucketList(SingleInstance.getInstance().getCredential());
        if (CollectionUtils.isEmpty(bucketList)) {
            logger.info("[MA-PyCharm-Plugin] bucketList is empty");
            return null;
        }
        for (Bucket bucket : bucketList) {
            if (StringUtils.equals(bucketName, bucket.getName())) {
                return bucket.getId();
            }
        }
        logger.info("[MA-Pycharm-Plugin] can not find bucket name in bucketList. bucket name: "
                + bucketName + ", bucket list: " + bucketList.toString());
        return null;
    }

    /**
     * Filters to buckets whose region equals the credential's region. Null is returned only when
     * the full list is null or empty; an empty list is returned when none match.
     */
    private static List<Bucket> getRomaS3RegionBucketList(Credential credential) {
        List<Bucket> allBucketList = getRomaS3AllBucketList(credential);
        if (CollectionUtils.isEmpty(allBucketList)) {
            logger.info("[MA-PyCharm-Plugin] allBucketList is empty");
            return null;
        }
        String region = credential.getRegion();
        List<Bucket> bucketList = new ArrayList<>();
        for (Bucket bucket : allBucketList) {
            if (StringUtils.equals(bucket.getRegion(), region)) {
                bucketList.add(bucket);
            }
        }
        return bucketList;
    }

    /**
     * Only Roma credentials query the bucket list; any other credential gets null.
     */
    private static List<Bucket> getRomaS3AllBucketList(Credential credential) {
        if (credential == null || !credential.isRoma()) {
            return null;
        }
        ResponseMessage responseMessage = APIGService.getRomaS3BucketList(credential);
        if (responseMessage.getCode() != HttpURLConnection.HTTP_OK) {
            logger.info("[MA-Pycharm-Plugin] Failed to get roma s3 bucket list. Error code:" + responseMessage.getCode()
                    + ". Error message: " + responseMessage.getMessage());
            return null;
        }
        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonNode json = JsonUtil.readTree(mapper, responseMessage.getMessage());
            boolean isSuccess = json.get("success").asBoolean();
            if (!isSuccess) {
                logger.info("[MA-PyCharm-Plugin] Failed to get roma s3 bucket list. Response message: "
                        + responseMessage.getMessage());
                return null;
            }
            // String.valueOf gives the node's JSON text. A missing "buckets" field becomes the
            // string "null", which is not empty and then parses to a null list.
            String buckets = String.valueOf(json.get("buckets"));
            if (StringUtils.isEmpty(buckets)) {
                logger.info("[MA-PyCharm-Plugin] Get bucketList is empty. Response message: "
                        + responseMessage.getMessage());
                return null;
            }
            // The JSON array is read through a parametric List<Bucket> type, so elements become
            // Bucket objects rather than maps.
            JavaType jt = mapper.getTypeFactory().constructParametricType(List.class,  Bucket.class);
            return mapper.readValue(buckets, jt);
        } catch (IOException e) {
            logger.info("[MA-PyCharm-Plugin] Failed to parse roma s3 bucket list json. Error code:"
                    + responseMessage.getCode() + ". Response message: "
                    + responseMessage.getMessage() + ". Exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns a console label for the current backend: a Roma S3 page built with the app id, or
     * the OBS page otherwise, including when credential is null.
     */
    public static String getViewAddress(Credential credential) {
        if (credential != null && credential.isRoma()) {
            return "View S3：http://s3-console.example/csb/#/main/resource/s3/" + credential.getAppId();
        } else {
            return "View OBS：https://storage.huaweicloud.com/obs";
        }
    }

    /**
     * A null credential or bucket id returns null without a request; callers treat null and empty
     * alike as having no file server.
     */
    private static String getRomaS3FileServerAddress(Credential credential, String bucketId) {
        if (credential == null || bucketId == null) {
            return null;
        }

        ResponseMessage responseMessage = APIGService.getRomaS3FileServerAddress(credential, bucketId);
        if (responseMessage.getCode() != HttpURLConnection.HTTP_OK) {
            logger.info("[MA-PyCharm-Plugin] Failed to get roma s3 file server address. Error code:"
                    + responseMessage.getCode() + ". Error message: " + responseMessage.getMessage());
            return null;
        }

        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonNode json = JsonUtil.readTree(mapper, responseMessage.getMessage());
            boolean isSuccess = json.get("success").asBoolean();
            if (!isSuccess) {
                String errorMessage = json.get("msg").toString();
                logger.info("[MA-PyCharm-Plugin] Failed to get roma s3 file server address. Error message: "
                        + errorMessage);
                return null;
            }

            // The address is taken as text, and a missing field yields null.
            JsonNode addressNode = json.get("fileServerIpAndPort");
            if (addressNode == null) {
                return null;
            }
            return addressNode.asText();
        } catch (IOException e) {
            logger.info("[MA-PyCharm-Plugin] Catches IOException :" + e.getMessage());
            return null;
        }
    }

    /**
     * Maps remote keys to local files for a download, creates the local directories needed, and
     * reports whether any mapped local file already exists. obsPath must have the form
     * "/<bucket>/<key>": for "/b1/data/" the bucket is "b1", the key prefix is "data/", and the
     * trailing "/" marks a directory.
     */
    public static boolean checkOBSFile(String obsPath, String localPath,
            Map<String, File> fileMap) {
        String obsBucket = obsPath.split("/")[1];
        String obsPathWithoutBucket = obsPath.substring(1 + obsBucket.length() + 1);
        boolean isDir = obsPath.endsWith("/");
        if (!isDir) {
            // For a single object only its last path segment is kept, so "/b1/data/a.txt" with
            // localPath "/tmp/out" maps key "data/a.txt" to "/tmp/out/a.txt".
            String fileName = obsPath.substring(obsPath.lastIndexOf("/") + 1);
            String localFilePath = localPath + File.separator + fileName;
            fileMap.put(obsPathWithoutBucket, new File(localFilePath));
            makeLocalDirs(localFilePath);
        } else {
            List<String> objectsList = ObsService.getObjectsNameList(obsBucket, obsPathWithoutBucket);
            for (String object : objectsList) {
                // The prefix is cut from each key so the remote layout is reproduced under
                // localPath; with prefix "data/", key "data/sub/b.txt" becomes
                // "/tmp/out/sub/b.txt".
                String localFilePath = localPath + File.separator
                        + object.substring(obsPathWithoutBucket.length());
                // Keys with ".." segments can resolve outside localPath, and such entries are
                // skipped. For example, "data/../../x" gives "/tmp/out/../../x", whose canonical
                // form "/x" is not under "/tmp/out/".
                if (!isInsideDir(localPath, localFilePath)) {
                    logger.info("[MA-Pycharm-Plugin] skip object outside local directory: " + object);
                    continue;
                }
                // Keys ending in "/" are folder markers: they create a local directory but get no
                // file entry.
                if (!object.endsWith("/")) {
                    fileMap.put(object, new File(localFilePath));
                }
                makeLocalDirs(localFilePath);
            }
        }
        // The check covers every entry of fileMap, including any the caller added before this
        // call.
        boolean fileAlreadyExistLocally = false;
        for (Map.Entry<String, File> entry : fileMap.entrySet()) {
            if (entry.getValue() != null && entry.getValue().exists()) {
                fileAlreadyExistLocally = true;
                break;
            }
        }
        return fileAlreadyExistLocally;
    }

    /**
     * Both paths are made canonical, resolving ".." and symbolic links, before the prefix test.
     * Appending the separator to base stops "/tmp/outside" from passing as inside "/tmp/out". A
     * resolution failure counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String filePath) {
        try {
            String base = new File(baseDir + File.separator).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(basePrefix);
        } catch (IOException e) {
            logger.info("[MA-Pycharm-Plugin] resolve local path IOException : " + e.getMessage());
            return false;
        }
    }

    private static void makeLocalDirs(String localPath) {
        // Both "/" and the platform separator are treated as separators here. A path not ending in
        // "/" is cut back to its parent directory, trailing separator included.
        String dir = localPath.endsWith("/") ? localPath : localPath.substring(0,
                Math.max(localPath.lastIndexOf("/"), localPath.lastIndexOf(File.separator)) + 1);
        // For example, "/tmp/out/a/b.txt" gives "/tmp/out/a/", which is created along with any
        // missing parents; an existing directory is left alone.
        File dirFile = new File(dir);
        if (!dirFile.isDirectory()) {
            dirFile.mkdirs();
        }
    }
}
