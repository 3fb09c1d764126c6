/*
 * Helper functions for training jobs: they turn JSON replies from the training API into job and
 * version IDs, version names, statuses and log content, and they stop a running job. Each parser
 * builds a fresh ObjectMapper and reads the raw body into a tree through JsonUtil. When a field is
 * missing, some methods throw IOException and others return null, an empty string or -1, so
 * callers must check which behaviour a method has. Stopping starts in stopTask, which locks on the
 * project's sync object from SingleInstance. It then goes through stopViewTask, which calls
 * stopHEC when the job has a version ID and stopROMA when it has only a version UID. Local log
 * files live in an MA_LOG folder under the module, which createMADir creates and
 * getLocalLogFileName builds paths into.
 */
package com.huawei.modelarts.service;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.modelarts.instance.LogContent;
import com.huawei.modelarts.instance.ResponseMessage;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.explorer.JobInfo;
import com.huawei.modelarts.instance.explorer.JobVersionInfo;
import com.huawei.modelarts.instance.train.TrainingJob;
import com.huawei.modelarts.instance.train.TrainingJobStatus;
import com.huawei.modelarts.task.BaseJobTask;
import com.huawei.modelarts.util.ConfigUtil;
import com.huawei.modelarts.util.JsonUtil;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Every member is static, and the logger is the only field, so all job and task state comes from
 * SingleInstance or from the arguments.
 */
public class TrainingService {
    private static Logger logger = Logger.getInstance(TrainingService.class);

    /**
     * 创建日志文件目录
     *
     * @param module 模块路径
     * @return 目录是否存在或已创建
     */
    public static boolean createMADir(String module) {
        // Passes the same folder name that getLocalLogFileName puts into its paths, so log files
        // written there land in the folder this creates.
        return runToCreateDir(module, "MA_LOG");
    }

    /**
     * Returns false when sourceRoot cannot be listed, for example when it is not a directory, or
     * when the folder cannot be created. The name match ignores case, so an existing "ma_log"
     * folder counts as present.
     */
    private static boolean runToCreateDir(String sourceRoot, String dir) {
        boolean dirExists = false;
        File sourceFile = new File(sourceRoot);
        File[] fileList = sourceFile.listFiles();
        if (fileList == null) {
            return dirExists;
        }
        // 循环文件，判断文件下是否包含MA_LOG文件夹
        for (File child : fileList) {
            // The loop does not stop at a match, and a later entry can only set the flag, never
            // clear it.
            if (child.isDirectory() && child.getName().equalsIgnoreCase(dir)) {
                dirExists = true;
            }
        }

        //如果目录不存在，创建目录
        if (!dirExists) {
            try {
                // The new folder keeps the exact case given in dir. mkdir creates only the last
                // level, which is enough because sourceRoot was already listed successfully above.
                File file = new File(sourceRoot + File.separator + dir);
                // mkdir returns false instead of throwing when creation fails, so the catch below
                // only sees runtime errors such as a SecurityException.
                dirExists = file.mkdir();
            } catch (Exception e) {
                logger.info("TrainingService : runToCreateDir : Create local directory fail. " + e.getMessage());
            }
        }
        return dirExists;
    }

    /**
     * Builds modulePath/MA_LOG/posfix.log with the platform separator, e.g. "/proj" and "job1"
     * give "/proj/MA_LOG/job1.log" on Unix. The folder is not created here.
     */
    public static String getLocalLogFileName(String modulePath, String posfix) {
        return modulePath + File.separator + "MA_LOG" + File.separator + posfix + ".log";
    }

    /**
     * Picks the entry with the largest version_id from the versions array and stores its ID and
     * name as the previous version in the job's config. It then sets the job's own version name to
     * the next number.
     */
    public static void setPreVersionInfo(String message, TrainingJob job) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode json = JsonUtil.readTree(mapper, message);
        // elements() yields the array's items, so an empty versions array reaches the else branch
        // and throws.
        Iterator<JsonNode> iter = json.get("versions").elements();
        if (iter != null && iter.hasNext()) {
            JsonNode latest = iter.next();
            while (iter.hasNext()) {
                JsonNode node = iter.next();
                // path returns a missing node whose longValue is 0 when version_id is absent, so
                // such an entry never replaces one that has an ID above 0.
                if (latest.path("version_id").longValue() < node.path("version_id").longValue()) {
                    latest = node;
                }
            }
            job.getConfiguration().getConfig().setPreVersionId(latest.get("version_id").asLong());
            job.getConfiguration().getConfig().setPreVersionName(latest.get("version_name").asText());
            // Drops the first character of the previous name and adds one, e.g. "V0007" gives 7 +
            // 1 = 8 and then "V0008". A name whose remainder is not an integer throws
            // NumberFormatException.
            job.setVersionName(createVersionName(String.valueOf(
                Integer.parseInt(job.getConfiguration().getConfig().getPreVersionName().substring(1))+1)));
        } else {
            throw new IOException("Failed to get pre version info from response message: " + message);
        }
    }

    private static String createVersionName(String versionNumber) {
        // Left-pads the number to four digits after the V: "8" gives V0008 and "42" gives V0042.
        // Numbers of five or more digits are kept whole, e.g. V12345.
        switch (versionNumber.length()) {
            case 1 :
                return "V000" + versionNumber;
            case 2:
                return "V00" + versionNumber;
            case 3:
                return "V0" + versionNumber;
            default:
                return "V" + versionNumber;
        }
    }

    /**
     * Looks for job_id at the top level first, then inside a nested jobVersionInfo object, and
     * throws when neither holds it, so callers never receive an empty ID.
     */
    public static String getJobID(String message) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode json = JsonUtil.readTree(mapper, message);
        if (json.get("job_id") != null) {
            // asText renders a numeric ID as its decimal string, so callers get text whether the
            // reply uses a number or a string.
            return json.get("job_id").asText();
        } else if (json.get("jobVersionInfo") != null && json.get("jobVersionInfo").get("job_id") != null) {
            return json.get("jobVersionInfo").get("job_id").asText();
        } else {
            throw new IOException("Failed to get job id. message: " + message);
        }
    }

    /**
     * Uses the same lookup order as getJobID, applied to version_id.
     */
    public static String getVersionID(String message) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode json = JsonUtil.readTree(mapper, message);
        if (json.get("version_id") != null) {
            return json.get("version_id").asText();
        } else if (json.get("jobVersionInfo") != null && json.get("jobVersionInfo").get("version_id") != null) {
            return json.get("jobVersionInfo").get("version_id").asText();
        } else {
            throw new IOException("Failed to get version id. message: " + message);
        }
    }

    /**
     * A create counts as successful only when the HTTP code is 200 and the body's is_success is
     * true. A parse failure is logged and treated as a failure.
     */
    public static boolean isCreateSuccess(ResponseMessage message) {
        boolean runResult = false;
        if (message.getCode() != HttpURLConnection.HTTP_OK) {
            return runResult;
        }
        try {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode json = JsonUtil.readTree(mapper, message.getMessage());
            // asBoolean gives false for a non-boolean value, so only a JSON true or a truthy value
            // counts as success.
            runResult = json.get("is_success").asBoolean();
        } catch (IOException e) {
            logger.info("Job Task : Parse create train Job result exception : " + e.getMessage() +
                ". Response message: " + message);
            return false;
        }
        return runResult;
    }

    /**
     * Unlike getTaskLogStatus, parse errors propagate to the caller here.
     */
    public static int getTaskStatus(String message) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode json = JsonUtil.readTree(mapper, message);
        return json.get("status").asInt();
    }

    /**
     * Returns -1 instead of throwing when the body cannot be parsed, so a polling caller receives
     * a sentinel value rather than an exception.
     */
    public static int getTaskLogStatus(String message) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode json = JsonUtil.readTree(mapper, message);
            return json.get("status").asInt();
        } catch (IOException e) {
            logger.info("Job Task : Parse Train Job status Exception : " + e.getMessage() + ". Response message: " +
                message);
            return -1;
        }
    }

    /**
     * Throws when version_uid is absent rather than returning an empty string. stopROMA later uses
     * this UID to delete the waiting job.
     */
    public static String getRomaJobVersionUid(String message) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode json = JsonUtil.readTree(mapper, message);
        if (json.get("version_uid") != null) {
            return json.get("version_uid").asText();
        } else {
            throw new IOException("Failed to get roma waiting job version_uid. message: " + message);
        }
    }

    /**
     * Returns null both when is_success is false and when parsing fails, so callers cannot tell
     * the two cases apart.
     */
    public static List<String> getLogName(String message) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode json = JsonUtil.readTree(mapper, message);
            if (!json.get("is_success").asBoolean()) {
                return null;
            }
            // convertValue maps the log_file_list array into a raw List whose elements are
            // whatever Jackson makes of each JSON value, for example strings for a string array.
            return mapper.convertValue(json.get("log_file_list"), List.class);
        } catch (IOException e) {
            logger.info("Job Task : Parse Train Job Log Name Exception : " + e.getMessage() +
                ". Response message: " + message);
            return null;
        }
    }

    /**
     * A top-level version_name takes precedence over the one nested in jobVersionInfo (a waiting
     * job's detail). Returns an empty string instead of throwing when version_name is absent.
     */
    public static String getVersionName(String message) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode json = JsonUtil.readTree(mapper, message);
        if (json.get("version_name") != null) {
            return json.get("version_name").asText();
        } else if (json.get("jobVersionInfo") != null && json.get("jobVersionInfo").get("version_name") != null) {
            return json.get("jobVersionInfo").get("version_name").asText();
        }
        return "";
    }

    /**
     * An empty string means resource_id was not present in the reply.
     */
    public static String getResourceId(String message) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode json = JsonUtil.readTree(mapper, message);
        if (json.get("resource_id") != null) {
            return json.get("resource_id").asText();
        }
        return "";
    }

    /**
     * Leaves content untouched when is_success is false, so whatever the caller already held stays
     * in place.
     */
    public static void setLogContent(String message, LogContent content) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode json = JsonUtil.readTree(mapper, message);
        if (!json.get("is_success").asBoolean()) {
            return;
        }
        // Splits on runs of newlines, so "a\n\n\nb" gives ["a", "b"]. A leading newline still
        // produces an empty first element, and trailing newlines produce none.
        String[] log = json.get("content").asText().split("(\n)+"); // 去除空行
        content.setContent(log);
        // asInt(0) uses 0 only when lines is not numeric, while end_line is kept as text.
        content.setLines(json.get("lines").asInt(0));
        content.setEndLine(json.get("end_line").asText());
    }

    /**
     * 判断任务是否停止
     *
     * @param status 任务状态
     * @return 是否停止，0正在运行；1已经停止；2异常
     */
    public static int isRunning(int status) {
        // TrainingJobStatus.valueOf maps the numeric code to a constant. Any constant not listed
        // below falls to the default case and yields 2. JOBSTAT_KILLING counts as stopped, so
        // taskIsStopped treats a job that is being killed as already done.
        TrainingJobStatus jobStatus = TrainingJobStatus.valueOf(status);
        switch (jobStatus) {
            case JOBSTAT_INIT:
            case JOBSTAT_IMAGE_CREATING:
            case JOBSTAT_SUBMIT_TRYING:
            case JOBSTAT_DEPLOYING:
            case JOBSTAT_RUNNING:
            case JOBSTAT_SCALING:
            case JOBSTAT_CHECK_INIT:
            case JOBSTAT_CHECK_RUNNING:
            case JOBSTAT_CHECK_RUNNING_COMPLETED:
                return 0;
            case JOBSTAT_IMAGE_FAILED:
            case JOBSTAT_SUBMIT_FAILED:
            case JOBSTAT_DELETE_FAILED:
            case JOBSTAT_KILLING:
            case JOBSTAT_COMPLETED:
            case JOBSTAT_FAILED:
            case JOBSTAT_KILLED:
            case JOBSTAT_CANCELED:
            case JOBSTAT_LOST:
            case JOBSTAT_SUBMIT_MODEL_FAILED:
            case JOBSTAT_DEPLOY_SERVICE_FAILED:
            case JOBSTAT_CHECK_FAILED:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Double-checked locking: the first null check avoids taking the lock when no task exists. The
     * second check, inside the lock, skips the stop if the task was cleared before the lock was
     * acquired.
     */
    public static void stopTask(Project project) {
        if (SingleInstance.getInstance().getTask(project) != null) {
            synchronized (SingleInstance.getInstance().getSyncObj(project)) {
                if (SingleInstance.getInstance().getTask(project) != null) {
                    stopViewTask(SingleInstance.getInstance().getTask(project));
                }
            }
        }
    }

    /**
     * Makes up to three stop attempts. Before each attempt it asks the service whether the job has
     * already reached a stopped status. After each failed request it prints the retry count, then
     * waits three seconds and prints the error.
     */
    private static void stopHEC(BaseJobTask task, TrainingJob job) {
        int index = 0;
        while (index < 3) {
            if (taskIsStopped(task)) {
                return;
            }
            ResponseMessage message = APIGService.stopTrainJob(SingleInstance.getInstance().getCredential(), job);
            if (message.getCode() == HttpURLConnection.HTTP_OK) {
                return;
            }
            index++;
            task.printOnView("Stop task retry times : " + index, ConsoleViewContentType.ERROR_OUTPUT);
            errorSleep(task, message);
        }
        // index reaches 3 only when every attempt failed, since both success paths return early.
        if (index == 3) {
            task.setTaskMes("Can not Stop the job, please try to stop it on the cloud.");
        }
    }

    /**
     * Returns true only for a 200 reply whose status maps to 1 in isRunning. HTTP errors, parse
     * errors and running statuses all return false, which makes stopHEC send a stop request.
     */
    private static boolean taskIsStopped(BaseJobTask task) {
        ResponseMessage message = APIGService.getTrainJobVersionDetail(
                SingleInstance.getInstance().getCredential(),
                task.getJob());
        if (message.getCode() == HttpURLConnection.HTTP_OK) {
            try {
                int status = TrainingService.getTaskStatus(message.getMessage());
                if (TrainingService.isRunning(status) == 1) {
                    return true;
                }
            } catch (IOException e) {
                logger.info("Parsing training job stop status catch exception: "
                        + e.getMessage() + ", message: " + message.getMessage());
                // Code 0 marks this message as locally built, and errorSleep skips printing a code
                // of 0 for the same kind of message.
                task.printErrorMessage(new ResponseMessage(0,
                        "Parsing training job stop status fail"));
            }
        }
        return false;
    }

    /**
     * The job is deleted by its version UID in a single attempt, with no retries, unlike stopHEC.
     */
    private static void stopROMA(BaseJobTask task, TrainingJob job)  {
        task.printOnView("The job is in waiting status, which can not be stopped and only can be deleted. " +
            "Begin to delete the job.", ConsoleViewContentType.ERROR_OUTPUT);
        ResponseMessage message = APIGService.deleteWaitingTrainJob(job.getVersionUid());
        if (message.getCode() == HttpURLConnection.HTTP_OK) {
            task.setTaskMes("Delete the job success.");
        } else {
            task.printOnView("Error code :" + message.getCode() +
                    ". Error message: " + message.getMessage(), ConsoleViewContentType.ERROR_OUTPUT);
            task.setTaskMes("Can not delete the job, please try to delete on the cloud.");
        }
        // The UID is cleared whether or not the delete succeeded, so stopViewTask will not take
        // this branch again for the same job.
        job.setVersionUid(null);
    }

    public static void stopViewTask(BaseJobTask task) {
        // The local task is stopped and given its success message first. stopHEC or stopROMA may
        // overwrite that message on failure. A job with neither a version ID nor a UID is only
        // stopped locally.
        task.stopTask();
        task.setTaskMes("Stop the job Success.");
        TrainingJob job = SingleInstance.getInstance().getJob(task.getProject());
        if (job.getVersionId() != null) {
            stopHEC(task, job);
        } else if (job.getVersionUid() != null) {
            stopROMA(task, job);
        }
    }

    private static void errorSleep(BaseJobTask task, ResponseMessage message) {
        try {
            // The sleep comes before printing, so the error text appears after the pause. An
            // interrupt skips the printing and is only logged.
            Thread.sleep(3000L);
            if (message != null) {
                if (message.getCode() != 0) {
                    task.printOnView(String.valueOf(message.getCode()), ConsoleViewContentType.ERROR_OUTPUT);
                }
                task.printOnView(message.getMessage(), ConsoleViewContentType.ERROR_OUTPUT);
            }
        } catch (InterruptedException e) {
            logger.info("MA sleep InterruptedException : " + e.getMessage());
        }

    }

    /**
     * Returns "Training Duration: ..., Training Output Path: ..." for the job's version. It
     * returns null on an HTTP failure, an is_success of false or a parse error, and logs the
     * reason in each case.
     */
    public static String getJobDetail(TrainingJob job) {
        ResponseMessage responseMessage = APIGService.getTrainJobVersionDetail(
            SingleInstance.getInstance().getCredential(), job);
        if (responseMessage.getCode() != HttpURLConnection.HTTP_OK) {
            logger.info("getJobDetail : getTrainJobVersionDetail failed. " + responseMessage.getCode() +
                    responseMessage.getMessage());
            return null;
        }
        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonNode json = JsonUtil.readTree(mapper, responseMessage.getMessage());
            boolean isSuccess = json.get("is_success").asBoolean();
            if (!isSuccess) {
                String errorCode = json.get("error_code").asText();
                String errorMessage = json.get("error_msg").asText();
                logger.info("Failed to get training job version detail. Code: " + errorCode + ", message\uff1a" +
                        errorMessage);
                return null;
            }
            // The body is parsed a second time, now bound to JobVersionInfo, after the tree check
            // above has confirmed is_success.
            JobVersionInfo jobVersionInfo = JsonUtil.readValue(mapper, responseMessage.getMessage(),
                JobVersionInfo.class);
            if (jobVersionInfo == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("Training Duration: ").append(ConfigUtil.convertToTime(jobVersionInfo.getDuration()));
            sb.append(", Training Output Path: ").append(jobVersionInfo.getTrainOutputDirOnObs());
            return sb.toString();
        } catch (IOException e) {
            logger.info("Failed to get training job version detail." + e.getMessage());
            return null;
        }
    }

    /**
     * Fetches every training job for the current credential and binds the jobs array to JobInfo
     * objects. It logs the code and body and returns null on any failure.
     */
    public static List<JobInfo> getTrainProjectJobInfo() {
        ResponseMessage responseMessage = APIGService.getTrainingJobList(
                SingleInstance.getInstance().getCredential());
        if (responseMessage.getCode() != HttpURLConnection.HTTP_OK) {
            logger.info(responseMessage.getCode() + "\n" + responseMessage.getMessage());
            return null;
        }
        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonNode json = JsonUtil.readTree(mapper, responseMessage.getMessage());
            boolean isSuccess = json.get("is_success").asBoolean();
            if (!isSuccess) {
                logger.info(responseMessage.getCode() + "\n" + responseMessage.getMessage());
                return null;
            }
            // String.valueOf writes the jobs node back out as JSON text. A missing node becomes
            // the text "null", which readValue turns into a null list.
            String jobs = String.valueOf(json.get("jobs"));
            if (StringUtils.isEmpty(jobs)) {
                logger.info(responseMessage.getCode() + "\n" + responseMessage.getMessage());
                return null;
            }
            // A parametric JavaType makes Jackson build JobInfo elements instead of plain maps.
            JavaType jt = mapper.getTypeFactory().constructParametricType(List.class, JobInfo.class);
            return mapper.readValue(jobs, jt);
        } catch (IOException e) {
            logger.info(responseMessage.getCode() + "\n" + responseMessage.getMessage());
            logger.info("getTrainProjectJobInfo IOException: " + e.getMessage());
        }
        return null;
    }

    /**
     * Follows the same flow as getTrainProjectJobInfo, but for the versions array of one job.
     */
    public static List<JobVersionInfo> getTrainJobVersionList(Long jobID) {
        ResponseMessage responseMessage = APIGService.getTrainJobVersionInfo(
                SingleInstance.getInstance().getCredential(), jobID);
        if (responseMessage.getCode() != HttpURLConnection.HTTP_OK) {
            logger.info("getTrainJobVersionList : get last job status http request error. ");
            return null;
        }
        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonNode json = JsonUtil.readTree(mapper, responseMessage.getMessage());
            boolean isSuccess = json.get("is_success").asBoolean();
            if (!isSuccess) {
                // toString keeps JSON quoting, so a string error code is logged with its quotes.
                String errorCode = json.get("error_code").toString();
                String errorMessage = json.get("error_msg").toString();
                logger.info("getTrainJobVersionList : last job status error code: " + errorCode);
                logger.info("getTrainJobVersionList : last job status error message: " + errorMessage);
                return null;
            }
            String versions = String.valueOf(json.get("versions"));
            if (StringUtils.isEmpty(versions)) {
                logger.info("getTrainJobVersionList : last job status error code: " + responseMessage.getCode());
                logger.info("getTrainJobVersionList : last job status error message: " + responseMessage.getMessage());
                return null;
            }
            JavaType jt = mapper.getTypeFactory().constructParametricType(List.class, JobVersionInfo.class);
            return mapper.readValue(versions, jt);
        } catch (JsonParseException e) {
            logger.info("getTrainJobVersionList : Message is : " + responseMessage.getMessage());
            logger.info("getTrainJobVersionList : JSONParseException: " + e.getMessage());
        } catch (JsonMappingException e) {
            logger.info("getTrainJobVersionList : Message is : " + responseMessage.getMessage());
            logger.info("getTrainJobVersionList : JSONParseException: " + e.getMessage());
        } catch (IOException e) {
            logger.info("getTrainJobVersionList : Message is : " + responseMessage.getMessage());
            logger.info("getTrainJobVersionList : IOException: " + e.getMessage());
        }
        return null;
    }

    /**
     * A non-200 reply, an is_success of false and a missing jobVersionInfo.status all throw
     * IOException carrying the details. Otherwise the nested status is returned as an int.
     */
    public static int getWaitingJobStatus(ResponseMessage response) throws IOException {
        if (response.getCode() != HttpURLConnection.HTTP_OK) {
            String error = "Get waiting job status failed. error code: "
                + response.getCode() + ", error message: " + response.getMessage();
            throw new IOException(error);
        }
        ObjectMapper mapper = new ObjectMapper();
        JsonNode json = JsonUtil.readTree(mapper, response.getMessage());
        boolean isSuccess = json.get("is_success").asBoolean();
        if (!isSuccess) {
            String error = "Get waiting job status response is_success is false. Error code: " +
                json.get("error_code") +", error message: " + json.get("error_msg").toString();
            throw new IOException(error);
        }
        if (json.get("jobVersionInfo") != null && json.get("jobVersionInfo").get("status") != null) {
            return json.get("jobVersionInfo").get("status").asInt();
        }
        throw new IOException("Get waiting job stats is null. response: " + response.getMessage());
    }
}
