package com.huawei.modelarts.service;

import com.huawei.modelarts.config.SettingsState;
import com.huawei.modelarts.instance.Credential;
import com.huawei.modelarts.instance.MAEventLogWindow;
import com.huawei.modelarts.instance.MALogV2Window;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.train.TrainingJob;
import com.huawei.modelarts.ui.ExplorerToolWindow;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.impl.ContentImpl;

import java.awt.BorderLayout;
import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * class : generalService generate url, create ui and ordinary object
 */
public class GeneralService {
    /**
     * ma v2 log display name
     */
    public static final String EVENT_LOG_WINDOW_NAME_V2 = "ModelArts V2 Log";

    /**
     * Log scrolling window title
     */
    public static final String VIEW_LOG_NAME = "ModelArts Training Log";

    /**
     * encode
     */
    public static final String UTF_8_STR = "UTF-8";

    /**
     * roma real time service url
     */
    public static final String ROMA_END_URL
            = "http://gateway.example/csb/#/hec/eiwizard/webservice/appId/realtime";

    /**
     * HEC real time service url
     */
    public static final String HEC_END_URL = "https://console.huaweicloud.com/modelarts/?region=xxx#"
            + "/manage/webservice/realTimeService";

    /**
     * Training log scrolling window
     */
    public static final String TRAINING_LOG_WINDOW_NAME = "ModelArts Training Log";

    /**
     * event log scrolling window
     */
    public static final String EVENT_LOG_WINDOW_NAME = "ModelArts Event Log";

    /**
     * mindstudio delete action id
     */
    private static final String MIND_STUDIO_ID = "com.huawei.mindstudio.ascend.projectmgmt.action.DeleteOperatorAction";

    /**
     * message log prefix
     */
    public static final String LOG_PREFIX = "ModelArts ToolKit";

    /**
     * default download object task title
     */
    public static final String DOWNLOAD_TITLE = "Downloading from OBS";

    /**
     * default msjobtask title
     */
    public static final String MSJOBTASK_TITLE = "MindStudio Job Task";

    /**
     * event log view name
     */
    public static final String VIEW_NAME = "Event Log";

    /**
     * post request
     */
    public static final String POST_STR = "POST";

    /**
     * get request
     */
    public static final String GET_STR = "GET";

    /**
     * delete request
     */
    public static final String DELETE_STR = "DELETE";

    /**
     * LOG_DIR_NAME
     */
    public static final String LOG_DIR_NAME = "MA_LOG";

    /**
     * NULL_STRING
     */
    public static final String NULL_STRING = "";

    /**
     * ERROR_40_STR Failure status code
     */
    public static final String ERROR_40_STR = "Try again later or update plugin.";

    /**
     * ERROR_41_STR Failure authentication status code
     */
    public static final String ERROR_41_STR
            = "Authentication failed, please check your AK/SK and access authority.";

    /**
     * ERROR_41_ROMA Failure authentication status code
     */
    public static final String ERROR_41_ROMA
            = "Authentication failed, please check your App Id / Token and access authority.";

    /**
     * ERROR_50_STR  IAM service unavailable
     */
    public static final String ERROR_50_STR = "IAM service unavailable, please try again later.";

    /**
     * ERROR_E_0_STR  network error
     */
    public static final String ERROR_E_0_STR = "Network exception, please check network or proxy. "
            + "See File->Settings->Http Proxy.";

    /**
     * ERROR_COMREQ_STR  Common request error
     */
    public static final String ERROR_COMREQ_STR = "Get common http request exception error.";

    /**
     * IAM_ENDPOINT_ERROR endpoint error
     */
    public static final String IAM_ENDPOINT_ERROR = " And check the IAM Endpoint configuration. "
            + "See File->Settings->ModelArts.";

    /**
     * ERROR_40_INT Failure status code
     */
    public static final int ERROR_40_INT = 40;

    /**
     * ERROR_41_INT Failure authentication status code
     */
    public static final int ERROR_41_INT = 41;

    /**
     * ERROR_50_INT  IAM service unavailable
     */
    public static final int ERROR_50_INT = 50;

    /**
     * ERROR_E_0_INT  network error
     */
    public static final int ERROR_E_0_INT = 0;

    /**
     * OK_INT page ok status code
     */
    public static final int OK_INT = HttpURLConnection.HTTP_OK;

    /**
     * http_bad 400
     */
    public static final int INT_400 = HttpURLConnection.HTTP_BAD_REQUEST;
    /**
     * http_unauthority 401
     */
    public static final int INT_401 = HttpURLConnection.HTTP_UNAUTHORIZED;

    /**
     * http_forbidden 403
     */
    public static final int INT_403 = HttpURLConnection.HTTP_FORBIDDEN;
    /**
     * HTTP_NOTFOUND 404
     */
    public static final int INT_404 = HttpURLConnection.HTTP_NOT_FOUND;

    /**
     * http_error 500
     */
    public static final int INT_500 = HttpURLConnection.HTTP_INTERNAL_ERROR;
    /**
     * http_bad_gateway 502
     */
    public static final int INT_502 = HttpURLConnection.HTTP_BAD_GATEWAY;
    /**
     * http_unavailable 503
     */
    public static final int INT_503 = HttpURLConnection.HTTP_UNAVAILABLE;

    /**
     * MES_TASK_STOP_SUC  stop one training job
     */
    public static final String MES_TASK_STOP_SUC = "Stop the job Success.";

    /**
     * MES_TASK_DELETE_SUC  delete one training job
     */
    public static final String MES_TASK_DELETE_SUC = "Delete the job success.";

    /**
     * MES_TASK_STOP_FAIL  Cannot stop the training job
     */
    public static final String MES_TASK_STOP_FAIL
            = "Can not Stop the job, please try to stop it on the cloud.";

    /**
     * MES_TASK_DELETE_FAIL  Cannot delete the training job
     */
    public static final String MES_TASK_DELETE_FAIL
            = "Can not delete the job, please try to delete on the cloud.";

    /**
     * MES_TASK_DEFAULT training finished message
     */
    public static final String MES_TASK_DEFAULT = "ModelArts Training is Finished.";

    /**
     * region-id
     */
    public static final String REGION_REG = "<region-id>";

    /**
     * default modelarts endpoint
     */
    public static final String DEFAULT_MODELARTS_ENDPOINT = "modelarts.<region-id>.myhuaweicloud.com";

    /**
     * default iam endpoint
     */
    public static final String DEFAULT_IAM_ENDPOINT = "iam.myhuaweicloud.com";

    /**
     * default obs endpoint
     */
    public static final String DEFAULT_OBS_ENDPOINT = "obs.<region-id>.myhuaweicloud.com";

    /**
     * https link
     */
    public static final String HTTPS = "https://";

    /**
     * settings value meaning the default endpoint is used
     */
    public static final String DEFAULT_SETTINGS = "default";

    /**
     * event count endpoint
     */
    public static final String EVENT_COUNT_ENDPOINT = "authoring-modelarts-<region-id>.huaweicloud.com";

    /**
     * roma event count endpoint
     */
    public static final String ROMA_EVENT_COUNT_ENDPOINT = "http://10.155.101.174:38858";

    /**
     * create bucketEndpoint
     *
     * @param bucketName obs bucket name
     * @return obsEndpoint
     */
    public static String getBucketObsEndPoint(String bucketName) {
        // The region comes from the current credential, not from a parameter as in getObsEndPoint.
        String region = SingleInstance.getInstance().getCredential().getRegion();
        // Only the exact settings value "default" selects the built-in template. Any other value,
        // including a padded one, is taken as the user's host; it is trimmed only after that
        // check.
        String obsEndpoint
                = DEFAULT_SETTINGS.equals(SettingsState.getInstance().obsEndpoint) ? DEFAULT_OBS_ENDPOINT
                : SettingsState.getInstance().obsEndpoint;
        return HTTPS + bucketName + "." + obsEndpoint.trim().replaceAll("<region-id>", region);
    }

    /**
     * create obsEndpoint
     *
     * @param region cloud region
     * @return obsEndpoint
     */
    public static String getObsEndPoint(String region) {
        String obsEndpoint
                = DEFAULT_SETTINGS.equals(SettingsState.getInstance().obsEndpoint) ? DEFAULT_OBS_ENDPOINT
                : SettingsState.getInstance().obsEndpoint;
        return HTTPS + obsEndpoint.trim().replaceAll("<region-id>", region);
    }

    /**
     * create romaEndPoint
     *
     * @return romaEndPoint
     */
    public static String getRomaEndPoint() {
        return "http://gateway.example/csb";
    }

    /**
     * create romaEndPoint beta
     *
     * @return romaBetaEndPoint
     */
    public static String getRomaBetaEndPoint() {
        return "http://gateway.example/csb";
    }

    /**
     * createRomaDevContainerEndPoint
     *
     * @return devContainerEndPoint
     */
    public static String getRomaDevContainerEndPoint() {
        // Dev container URLs are built on the beta base, while S3 and ModelArts URLs use
        // getRomaEndPoint. The two bases return the same string.
        return getRomaBetaEndPoint() + "/rest/saas/ei/eiwizard/demanager";
    }

    /**
     * getRomaDevContainerInfo
     *
     * @return RomaDevContainerInfo
     */
    public static String getRomaDevContainerInfo() {
        return getRomaDevContainerEndPoint() + "/notebook";
    }

    /**
     * getRomaDevContainerAction
     *
     * @return RomaDevContainerAction
     */
    public static String getRomaDevContainerAction() {
        return getRomaDevContainerEndPoint() + "/action";
    }

    /**
     * getRomaDevContainerList
     *
     * @return RomaDevContainerList
     */
    public static String getRomaDevContainerList() {
        return getRomaDevContainerEndPoint() + "/list";
    }

    /**
     * create romaS3EndPoint
     *
     * @return romaS3EndPoint
     */
    public static String getRomaS3EndPoint() {
        return getRomaEndPoint() + "/api/s3";
    }

    /**
     * create iamEndPoint
     *
     * @param region cloud region
     * @return iamEndpoint
     */
    public static String getIAMEndPoint(String region) {
        String iamEndpoint =
                DEFAULT_SETTINGS.equals(SettingsState.getInstance().iamEndpoint) ? DEFAULT_IAM_ENDPOINT
                        : SettingsState.getInstance().iamEndpoint;
        // The default IAM host has no "<region-id>", so the region only matters when a custom
        // endpoint contains the placeholder.
        return HTTPS + iamEndpoint.trim().replaceAll("<region-id>", region);
    }

    /**
     * create EventCountURL
     *
     * @param urlStr        url str
     * @param credential credential
     * @return Event Count URL
     */
    public static String getEventCountURL(String urlStr, Credential credential) {

        // Roma credentials use a fixed host with no region in it.
        if (credential.isRoma()) {
            System.out.println(ROMA_EVENT_COUNT_ENDPOINT + "/" + urlStr + "/eventcount");
            return ROMA_EVENT_COUNT_ENDPOINT + "/" + urlStr + "/eventcount";
        }

        String eventEndPoint = HTTPS + EVENT_COUNT_ENDPOINT.replaceAll("<region-id>",
                credential.getRegion().replace("-", ""));
        return eventEndPoint + "/" + urlStr + "/eventcount";
    }

    /**
     * create maEndpoint
     *
     * @param region cloud region
     * @return maEndpoint
     */
    public static String getMaEndpoint(String region) {
        // Under a Roma credential the region argument and the configured endpoint are both
        // ignored.
        if (SingleInstance.getInstance().getCredential().isRoma()) {
            return getRomaEndPoint() + "/rest/modelarts";
        }
        String maEndpoint =
                DEFAULT_SETTINGS.equals(SettingsState.getInstance().maEndpoint) ? DEFAULT_MODELARTS_ENDPOINT
                        : SettingsState.getInstance().maEndpoint;
        // REGION_REG is the same "<region-id>" placeholder used in the endpoint templates.
        return HTTPS + maEndpoint.trim().replaceAll(REGION_REG, region);
    }

    /**
     * create iamProjectURL
     *
     * @param region cloud region
     * @return iamProjectURL
     */
    public static String getIAMProjectURL(String region) {
        String iamProjectURL = "/v3/projects";
        return getIAMEndPoint(region) + iamProjectURL;
    }

    /**
     * create notebookListURL
     *
     * @param region    cloud region
     * @param projectId project id
     * @return notebookListURL
     */
    public static String getNotebookListURL(String region, String projectId) {
        String notebookListURL = "/v1/" + projectId + "/notebooks";
        return getMaEndpoint(region) + notebookListURL;
    }

    /**
     * create notebookInfoURL
     *
     * @param region     cloud region
     * @param projectId  project id
     * @param instanceId instance id
     * @return notebookInfoURL
     */
    public static String getNotebookInfoURL(String region, String projectId,
            String instanceId) {
        String notebookInfoURL = "/v1/" + projectId + "/notebooks/" + instanceId;
        return getMaEndpoint(region) + notebookInfoURL;
    }

    /**
     * create operateNotebookURL
     *
     * @param region     cloud region
     * @param projectId  project id
     * @param instanceId instance id
     * @param action     notebook action: start or stop
     * @return operateNotebookURL
     */
    public static String operateNotebookURL(String region, String projectId,
            String instanceId, String action) {
        // The action is appended as the last path segment, e.g. "start" gives
        // ".../notebooks/<instanceId>/start".
        String notebookActionURL = "/v1/" + projectId + "/notebooks/" + instanceId + "/" + action;
        return getMaEndpoint(region) + notebookActionURL;
    }

    /**
     * create openNotebookURL
     *
     * @param region    cloud region
     * @param projectId project id
     * @return openNotebookURL
     */
    public static String getOpenNotebookURL(String region, String projectId) {
        String openNotebookURL = "/v1/" + projectId + "/notebooks/open";
        return getMaEndpoint(region) + openNotebookURL;
    }

    /**
     * create TrainJobVersionInfoURL
     *
     * @param region    cloud region
     * @param projectId project id
     * @param jobId     job id
     * @return TrainJobVersionInfoURL
     */
    public static String getTrainJobVersionInfoURL(String region, String projectId, long jobId) {
        String trainJobVersionInfoURL = "/v1/" + projectId + "/training-jobs/" + jobId + "/versions";
        return getMaEndpoint(region) + trainJobVersionInfoURL;

    }

    /**
     * create TrainJobLogNameURL
     *
     * @param region    cloud region
     * @param projectId project id
     * @param job       traing job
     * @return TrainJobLogNameURL
     */
    public static String getTrainJobLogNameURL(String region, String projectId,
            TrainingJob job) {
        String trainJobLogNameURL =
                "/v1/" + projectId + "/training-jobs/" + job.getJobId()
                        + "/versions/" + job.getVersionId() + "/log/file-names";
        return getMaEndpoint(region) + trainJobLogNameURL;
    }

    /**
     * create TrainJobLogContentURL
     *
     * @param region    cloud region
     * @param projectId project id
     * @param job       traing job
     * @return TrainJobLogContentURL
     */
    public static String getTrainJobLogContentURL(String region, String projectId,
            TrainingJob job) {
        String trainJobLogContentURL = "/v1/" + projectId + "/training-jobs/" + job.getJobId()
                + "/versions/" + job.getVersionId() + "/aom-log";
        return getMaEndpoint(region) + trainJobLogContentURL;

    }

    /**
     * create TrainJobVersionDetailURL
     *
     * @param region    cloud region
     * @param projectId project id
     * @param job       traing job
     * @return TrainJobVersionDetailURL
     */
    public static String getTrainJobVersionDetailURL(String region, String projectId,
            TrainingJob job) {
        String trainJobVersionDetailURL = "/v1/" + projectId + "/training-jobs/" + job.getJobId()
                + "/versions/" + job.getVersionId();
        return getMaEndpoint(region) + trainJobVersionDetailURL;

    }

    /**
     * get train project job infoURL
     *
     * @param region    cloud region
     * @param projectId project id
     * @return TrainProjectJobInfoURL
     */
    public static String getTrainProjectJobInfoURL(String region, String projectId) {
        // Jobs are sorted newest first, and only the first page of up to 1000 is requested.
        String trainProjectJobInfoURL =
                "/v1/" + projectId + "/training-jobs?sortBy=create_time&order=desc&per_page=1000";
        return getMaEndpoint(region) + trainProjectJobInfoURL;

    }

    /**
     * create TrainWaitngJobURL
     *
     * @param region    cloud region
     * @param projectId project id
     * @return TrainWaitingJobURL
     */
    public static String getTrainWaitingJobURL(String region, String projectId) {
        String waitingJobURL = "/v1/" + projectId + "/training-jobs/waiting/job";
        return getMaEndpoint(region) + waitingJobURL;
    }

    /**
     * create CreateNewTrainJobURL
     *
     * @param region    cloud region
     * @param projectId project id
     * @return CreateNewTrainJobURL
     */
    public static String getCreateNewTrainJobURL(String region, String projectId) {
        // Same URL as the training job collection; creating a job targets the collection itself.
        return getTrainCommonURL(region, projectId);
    }

    /**
     * getCreateVersionTrainJobURL
     *
     * @param region    cloud region
     * @param projectId project id
     * @param trainingJob training job
     * @return getCreateVersionTrainJobURL
     */
    public static String getCreateVersionTrainJobURL(String region, String projectId,
            TrainingJob trainingJob) {
        String createVersionTrainJobURL = "/v1/" + projectId + "/training-jobs/" + trainingJob.getJobId()
                + "/versions";
        return getMaEndpoint(region) + createVersionTrainJobURL;
    }

    /**
     * getTrainCommonURL
     *
     * @param region    cloud region
     * @param projectId project id
     * @return getTrainCommonURL
     */
    private static String getTrainCommonURL(String region, String projectId) {
        String trainCommonURL = "/v1/" + projectId + "/training-jobs";
        return getMaEndpoint(region) + trainCommonURL;
    }

    /**
     * get Stop Train Job URL
     *
     * @param region    cloud region
     * @param projectId project id
     * @param job       train job
     * @return Stop Train Job URL
     */
    public static String getStopTrainJobURL(String region, String projectId, TrainingJob job) {
        String stopTrainJobURL = "/v1/" + projectId + "/training-jobs/" + job.getJobId() + "/versions/"
                + job.getVersionId() + "/stop";
        return getMaEndpoint(region) + stopTrainJobURL;

    }

    /**
     * importTrainJobModelURL
     *
     * @param region    cloud region
     * @param projectId project id
     * @return importTrainJobModelURL
     */
    public static String getImportJobModelURL(String region, String projectId) {
        String importJobModelURL = "/v1/" + projectId + "/models";
        return getMaEndpoint(region) + importJobModelURL;
    }

    /**
     * get deduce service status url; all services when the service id is empty
     *
     * @param region    cloud region
     * @param projectId project id
     * @param serviceId service id
     * @return deduceServiceStatusURL
     */
    public static String getDeduceServiceStatus(String region, String projectId, String serviceId) {
        // An empty service id gives the list URL for all services. A null id throws here, because
        // equals is called on it.
        if (serviceId.equals(NULL_STRING)) {
            String deduceServiceStatusURL = "/v1/" + projectId + "/services";
            return getMaEndpoint(region) + deduceServiceStatusURL;
        } else {
            String deduceServiceStatusURL = "/v1/" + projectId + "/services/" + serviceId;
            return getMaEndpoint(region) + deduceServiceStatusURL;
        }
    }

    /**
     * deployJobModelURL
     *
     * @param region cloud region
     * @param projectId project id
     * @return deployJobModelURL
     */
    public static String getDeployJobModelURL(String region, String projectId) {
        String deployJobModelURL = "/v1/" + projectId + "/services";
        return getMaEndpoint(region) + deployJobModelURL;
    }

    /**
     * deleteJobModelURL
     *
     * @param region    cloud region
     * @param projectId project id
     * @param modelId   model id
     * @return specifyJobModelURL
     */
    public static String getDeleteJobModelURL(String region, String projectId, String modelId) {
        // Produces exactly the same URL as getDetailJobModelURL.
        return getSpecifyJobModelURL(region, projectId, modelId);
    }

    /**
     * getDetailJobModelURL
     *
     * @param region    cloud region
     * @param projectId project id
     * @param modelId   model id
     * @return specifyJobModelURL
     */
    public static String getDetailJobModelURL(String region, String projectId, String modelId) {
        return getSpecifyJobModelURL(region, projectId, modelId);
    }

    /**
     * get modeInfo URL
     *
     * @param region    cloud region
     * @param projectId project id
     * @param modelId   model id
     * @return specifyJobModelURL
     */
    private static String getSpecifyJobModelURL(String region, String projectId, String modelId) {
        String specifyJobModelURL = "/v1/" + projectId + "/models/" + modelId;
        return getMaEndpoint(region) + specifyJobModelURL;
    }

    /**
     * display error
     *
     * @param info error info
     */
    public static void showErrorDialog(String info) {
        // A null parent centres the dialog on the screen instead of over an IDE frame.
        JOptionPane.showMessageDialog(null, info, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * display connect ok
     *
     * @param info ok info
     */
    public static void showTestConnectOKDialog(String info) {
        JOptionPane.showMessageDialog(null, info, "Test Connection",
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * display connect error
     *
     * @param info error info
     */
    public static void showTestConnectErrorDialog(String info) {
        JOptionPane.showMessageDialog(null, info, "Test Connection",
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * display delete
     *
     * @param info delete info
     * @return yes: 0  no: 1
     */
    public static int showConfirmDialog(String info) {
        // Returns JOptionPane.YES_OPTION (0) or NO_OPTION (1), or CLOSED_OPTION (-1) when the
        // dialog is closed without a choice.
        return JOptionPane.showConfirmDialog(null, info, "Delete", JOptionPane.YES_NO_OPTION);
    }

    /**
     * show devcontainer dialog
     *
     * @param info message info
     */
    public static void showDevContainerDialog(String info) {
        JOptionPane.showMessageDialog(null, info);
    }

    /**
     * display restart
     *
     * @param info restart info
     * @return yes: 0  no: 1
     */
    public static int showConfirmRestartDialog(String info) {
        // Same return values as showConfirmDialog, including -1 when the dialog is closed.
        return JOptionPane.showConfirmDialog(null, info, "Restart", JOptionPane.YES_NO_OPTION);
    }

    /**
     * display stop
     *
     * @param info stop info
     * @return yes: 0  no: 1
     */
    public static int showConfirmStopDialog(String info) {
        // Same return values as showConfirmDialog, including -1 when the dialog is closed.
        return JOptionPane.showConfirmDialog(null, info, "Stop", JOptionPane.YES_NO_OPTION);
    }

    /**
     * get upload files that are new or modified since the last upload
     *
     * @param upload upload
     * @param project  project
     * @param obs obs path
     * @param trainProjectObs job name
     * @return files
     */
    public static Map<String, File> getUploadFile(Map<String, File> upload,
            Project project, String obs, String trainProjectObs) {
        // Returns only the files that are new or whose modification time changed since the last
        // snapshot stored for this project, OBS path and job name. For example, a file recorded at
        // lastModified 1000 and still at 1000 is skipped, but once touched to 2000 it is returned.
        Map<String, File> ret = new HashMap<>();
        Map<File, Long> original
                = SingleInstance.getInstance().getUploadFiles(project, obs, trainProjectObs);
        if (original != null) {
            for (Map.Entry<String, File> entry : upload.entrySet()) {
                if (original.containsKey(entry.getValue())
                        && original.get(entry.getValue()) == entry.getValue().lastModified()) {
                    continue;
                }
                ret.put(entry.getKey(), entry.getValue());
            }
        } else {
            // With no earlier snapshot every file counts as changed, and ret is the caller's map
            // itself rather than a new one.
            ret = upload;
        }
        // The snapshot is replaced before returning, so the next call compares against this call's
        // files. It holds exactly the entries of upload, so files no longer passed in drop out of
        // it.
        Map<File, Long> resetMap = new HashMap<>();
        for (Map.Entry<String, File> entry : upload.entrySet()) {
            resetMap.put(entry.getValue(), entry.getValue().lastModified());
        }
        SingleInstance.getInstance()
                .setUploadFiles(project, obs, trainProjectObs, resetMap);
        return ret;
    }

    /**
     * get spec info
     *
     * @param region cloud region
     * @param projectId project id
     * @return specInfoURL
     */
    public static String getSpecInfoURL(String region, String projectId) {
        String specInfoURL = "/v1/" + projectId + "/job/resource-specs";
        return getMaEndpoint(region) + specInfoURL;
    }

    /**
     * getEngineInfoURL
     *
     * @param region cloud region
     * @param projectId project id
     * @return EngineInfoURL
     */
    public static String getEngineInfoURL(String region, String projectId) {
        String engineInfoURL = "/v1/" + projectId + "/job/ai-engines";
        return getMaEndpoint(region) + engineInfoURL;
    }

    /**
     * get one action
     *
     * @param id action id
     * @return action
     */
    public static AnAction getAction(String id) {
        // Returns null when no action is registered under the id.
        return ActionManager.getInstance().getAction(id);
    }

    /**
     * change stop action status
     */
    public static void changeStopStatus() {
        //            ModelArts 云服务状态调整
        AnAction stopAct = getAction("MAToolkit.stopMATrain");
        // Updating an action with a synthetic event re-evaluates its template presentation. The
        // action id must be registered, since getAction returns null otherwise.
        AnActionEvent stopEvt = new AnActionEvent(null, DataManager.getInstance().getDataContext(),
                "MainMenu", stopAct.getTemplatePresentation(), ActionManager.getInstance(),
                0);
        stopAct.update(stopEvt);
        // The start action is refreshed too, so both buttons reflect the new state together.
        AnAction action = getAction("MAToolkit.startMATrain");
        AnActionEvent event = new AnActionEvent(null, DataManager.getInstance().getDataContext(),
                "MainMenu", action.getTemplatePresentation(), ActionManager.getInstance(),
                0);
        action.update(event);
    }

    /**
     * change train action status
     */
    public static void changeTrainStatus() {
        // Refreshes the same two actions as changeStopStatus, only in the opposite order.
        AnAction trainAct = getAction("MAToolkit.startMATrain");
        AnActionEvent trainEvt
                = new AnActionEvent(null, DataManager.getInstance().getDataContext(), "MainMenu",
                trainAct.getTemplatePresentation(), ActionManager.getInstance(), 0);
        trainAct.update(trainEvt);
        AnAction action = getAction("MAToolkit.stopMATrain");
        AnActionEvent event = new AnActionEvent(null, DataManager.getInstance().getDataContext(),
                "MainMenu", action.getTemplatePresentation(), ActionManager.getInstance(),
                0);
        action.update(event);
    }

    /**
     * change credential action status
     */
    public static void changeCreStatus() {
        //            ModelArts 编辑Credential状态调整
        AnAction credentialAct = getAction("MAToolkit.EditCredential");
        AnActionEvent event = new AnActionEvent(null, DataManager.getInstance().getDataContext(),
                "MainMenu", credentialAct.getTemplatePresentation(),
                ActionManager.getInstance(), 0);
        // Re-evaluates the credential action's template presentation; the id must be registered or
        // the call fails on null.
        credentialAct.update(event);
    }
    
    /**
     * getEditDialogTitle
     *
     * @return editDialogTitle
     */
    public static String getEditDialogTitle() {
        // The title follows the type of the current credential, so it changes as soon as the
        // credential changes.
        return SingleInstance.getInstance().getCredential().isRoma() ? "Edit Roma Credential"
                : "Edit HUAWEI CLOUD Credential";
    }

    /**
     * getDeduceDialogTitle
     *
     * @return deduceDialogTitle
     */
    public static String getDeduceDialogTitle() {
        // Same credential check as getEditDialogTitle.
        return SingleInstance.getInstance().getCredential().isRoma() ? "Deploy to Roma Real-Time Service"
                : "Deploy to HUAWEI CLOUD Real-Time Service";
    }

    /**
     * create log window
     *
     * @param project project
     * @return log window
     */
    public static MAEventLogWindow createMALogToolWindow(Project project) {
        ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
        ToolWindow myToolWindow = toolWindowManager
                .getToolWindow(EVENT_LOG_WINDOW_NAME);
        // Registers the tool window only on first use and reuses it afterwards. The false argument
        // keeps its tabs from being closed by the user.
        myToolWindow = null == myToolWindow
                ? toolWindowManager.registerToolWindow(EVENT_LOG_WINDOW_NAME, false, ToolWindowAnchor.BOTTOM)
                : myToolWindow;
        // The console is created as a viewer, for output display.
        ConsoleView consoleView = new ConsoleViewImpl(project, true);
        ContentManager contentManager = myToolWindow.getContentManager();
        // Existing tabs are removed and disposed, so each call leaves exactly one console tab and
        // any earlier console is dropped.
        contentManager.removeAllContents(true);
        Content content = createContent(consoleView, VIEW_NAME, NULL_STRING);
        contentManager.addContent(content);
        return new MAEventLogWindow(myToolWindow, consoleView);
    }

    /**
     * create console
     *
     * @param consoleView console
     * @param displayName display console name
     * @param description description
     * @return Content
     */
    private static Content createContent(ConsoleView consoleView, String displayName,
            String description) {
        // The second constructor argument is overwritten by setDisplayName just below, so
        // description does not appear as the title.
        Content content = new ContentImpl(createConsolePanel(consoleView), description, true);
        content.setTabName(displayName);
        content.setDisplayName(displayName);
        return content;
    }

    /**
     * create console component
     *
     * @param consoleView console
     * @return jcomponent
     */
    private static JComponent createConsolePanel(ConsoleView consoleView) {
        JPanel consolePanel = new JPanel();
        consolePanel.setLayout(new BorderLayout());
        // BorderLayout.CENTER makes the console fill the whole panel when it is resized.
        consolePanel.add(consoleView.getComponent(), BorderLayout.CENTER);
        return consolePanel;
    }

    /**
     * clear all explorer windows
     */
    public static void refreshAllEventComponents() {
        // Only clears the trees and selections in each explorer window; refreshAllComponents
        // rebuilds them.
        for (ExplorerToolWindow each : SingleInstance.getInstance().getALLExplorerWindow()) {
            each.clearToolWindow();
            each.clearSelection();
        }
    }

    /**
     * refresh all components
     */
    public static void refreshAllComponents() {
        for (ExplorerToolWindow each : SingleInstance.getInstance().getALLExplorerWindow()) {
            // Rebuilds the tree of every registered explorer window.
            each.initTree();
        }
    }

    /**
     * generate get ExclusivePools url
     *
     * @param credential credential
     * @return get ExclusivePools url
     */
    public static String getExclusiveUrl(Credential credential) {
        // Region and project both come from the given credential, not from the global one.
        return getMaEndpoint(credential.getRegion()) + "/v1/"
                + credential.getProjectId() + "/pools";
    }

    /**
     * isMindStudio
     *
     * @return false
     */
    public static boolean isMindStudio() {
        // Always false, so callers always take the non-MindStudio path.
        return false;
    }

    /**
     * getInferSpecUrl
     *
     * @param region    region
     * @param projectId projectId
     * @return Infer Spec Url
     */
    public static String getInferSpecUrl(String region, String projectId) {
        return getMaEndpoint(region) + "/v1/"
                + projectId + "/services/specifications";
    }

    /**
     * getDevContainer
     *
     * @return DevContainer
     */
    public static String getDevContainer() {
        // Returns the same URL as getRomaDevContainerInfo.
        return getRomaDevContainerEndPoint() + "/notebook";
    }

    /**
     * create ma log v2 window
     *
     * @param project project
     * @return MALogV2Window
     */
    public static MALogV2Window createLogV2ToolWindow(Project project) {
        ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
        ToolWindow myToolWindow = toolWindowManager.getToolWindow(EVENT_LOG_WINDOW_NAME_V2);
        // Same reuse-or-register rule as the event log window, under its own window id.
        if (null == myToolWindow) {
            myToolWindow = toolWindowManager.registerToolWindow(EVENT_LOG_WINDOW_NAME_V2,
                    false, ToolWindowAnchor.BOTTOM, true);
        }
        ConsoleView consoleView = new ConsoleViewImpl(project, true);
        ContentManager contentManager = myToolWindow.getContentManager();
        // Every call discards the previous console tab, so earlier log output is not kept.
        contentManager.removeAllContents(true);
        // The tab is labelled with the training log name, not with the window id.
        Content content = createContent(consoleView, TRAINING_LOG_WINDOW_NAME, NULL_STRING);
        contentManager.addContent(content);
        return new MALogV2Window(myToolWindow, consoleView);
    }
}
