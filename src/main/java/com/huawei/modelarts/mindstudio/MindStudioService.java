/*
 * Handles operator deploy and TF test requests from the message bus. Each start checks the login
 * flag and refuses to begin while any progress manager is registered for the project, then uploads
 * files to OBS through DownUpLoadTask. The upload registers a new progress manager, the stop
 * handlers call stop() on it, and the start methods remove it in finally blocks. A TF test also
 * requires the operator to exist in OBS, reuses or creates the project's TrainingJob, fills its
 * configuration from the context, and runs an MSJobTask only if the upload succeeded.
 */
package com.huawei.modelarts.mindstudio;

import com.huawei.mindstudio.ascend.util.message.MsgContext;
import com.huawei.mindstudio.ascend.util.message.TestMsgContext;
import com.huawei.modelarts.instance.Credential;
import com.huawei.modelarts.instance.MyProgressIndicator;
import com.huawei.modelarts.instance.MyProgressManager;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.train.Config;
import com.huawei.modelarts.instance.train.OperatorConfig;
import com.huawei.modelarts.instance.train.TrainingJob;
import com.huawei.modelarts.instance.train.TrainingJobConfiguration;
import com.huawei.modelarts.service.CredentialService;
import com.huawei.modelarts.service.ObsService;
import com.huawei.modelarts.task.DownUpLoadTask;
import com.huawei.modelarts.task.MSJobTask;
import com.huawei.modelarts.util.ConfigUtil;
import com.huawei.modelarts.util.ViewPrint;
import com.intellij.openapi.project.Project;

import org.apache.commons.lang.StringUtils;

/**
 * 模型训练、算子部署
 */
public class MindStudioService {

    /**
     * The login, running-process and OBS operator checks return before this call registers a
     * progress manager, so those early exits need no cleanup.
     */
    public static void tfTestStart(Project project, TestMsgContext modelArtsTfTestStartContext) {
        ViewPrint.info("Begin to run tf test.", modelArtsTfTestStartContext.getConsoleView());
        if (!loginSuccess(modelArtsTfTestStartContext)) {
            return;
        }
        if (hasRunningProcess(project, modelArtsTfTestStartContext)) {
            return;
        }
        if (contextInvalid(modelArtsTfTestStartContext)) {
            return;
        }

        try {
            // The upload result only gates the final run; the job is still created or updated when
            // the upload fails or is stopped.
            boolean upLoadSuccess = isDownUpLoadSuccess(project, modelArtsTfTestStartContext);

            // Fetched after isDownUpLoadSuccess has registered a manager for this project.
            MyProgressManager progressManager = SingleInstance.getInstance().getProgressManager(project);
            //建立运行的任务
            TrainingJob trainingJob = SingleInstance.getInstance().getJob(project);
            // The first test in a project builds and stores a new job. Later tests keep that job,
            // including its name and version, and only refresh its configuration from the new
            // context.
            if (trainingJob == null) {
                trainingJob = createNewJob(project, modelArtsTfTestStartContext);
                SingleInstance.getInstance().setJob(project, trainingJob);
            } else {
                updateJobConfig(trainingJob.getConfiguration(), modelArtsTfTestStartContext);
            }
            MSJobTask msJobTask = new MSJobTask(trainingJob, project, "");
            progressManager.setBaseJobTask(msJobTask);
            msJobTask.setMainView(modelArtsTfTestStartContext.getConsoleView());
            if (upLoadSuccess) {
                msJobTask.run(new MyProgressIndicator(msJobTask));
            }
        } finally {
            // This removal is reached after success, after a failed upload and after an
            // exception, so hasRunningProcess lets the next start through.
            SingleInstance.getInstance().removeProgressManager(project);
        }
    }

    /**
     * Returns true after printing the reason when the operator path is missing from OBS or the
     * check throws. An exception counts as invalid instead of propagating to the caller.
     */
    private static boolean contextInvalid(TestMsgContext modelArtsTfTestStartContext) {
        try {
            if (!ConfigUtil.checkObsFileExist(modelArtsTfTestStartContext.getObsOpPath())) {
                ViewPrint.error("Can not find operator " + modelArtsTfTestStartContext.getObsOpPath() + " in OBS, please deploy operator first.", modelArtsTfTestStartContext.getConsoleView());
                return true;
            }
        } catch (Exception ex) {
            ViewPrint.error("Check obs operator catch exception: " + ex.getMessage(), modelArtsTfTestStartContext.getConsoleView());
            return true;
        }
        return false;
    }

    /**
     * Registers a fresh progress manager for the project before anything else, so the caller's
     * finally must remove it even when the bucket check fails.
     */
    private static boolean isDownUpLoadSuccess(Project project, TestMsgContext startContext) {
        MyProgressManager myProgressManager = new MyProgressManager("");
        SingleInstance.getInstance().setProgressManager(project, myProgressManager);
        //执行上传任务
        DownUpLoadTask task = new DownUpLoadTask(project, getObsPath(startContext), startContext.getUploadFileMap(), startContext.getConsoleView(), 0, true);
        MyProgressIndicator indicator = new MyProgressIndicator(task);
        myProgressManager.addProgress(indicator);

        try {
            // A missing bucket or an exception from the existence check returns false before any
            // upload starts.
            if (!ObsService.isBucketExist(task.getObsBucket(), null)) {
                Credential credential = SingleInstance.getInstance().getCredential();
                String region = CredentialService.getRegionNameById(credential.getRegion());
                ViewPrint.error("OBS bucket " + task.getObsBucket() + " does not exist in region " + region
                        + ", please create it first or use an existed bucket.", task.getView());
                // The console address is printed only for credentials that are not HCS.
                if (!SingleInstance.getInstance().getCredential().isHcs()) {
                    ViewPrint.error(ObsService.getViewAddress(credential), task.getView());
                }
                return false;
            }
        } catch (Exception ex) {
            ViewPrint.error("Check obs bucket catch exception: " + ex.getMessage(), task.getView());
            return false;
        }
        task.run(indicator);
        // A stop requested during the upload counts as failure. A stopped deploy therefore prints
        // no success message, and a stopped test never runs its job.
        if (task.isFail() || myProgressManager.isStop()) {
            return false;
        }

        return true;
    }

    /**
     * Prefers the data path over the operator path. Blank means null, empty or whitespace-only,
     * and when both are blank the result is the empty string.
     */
    private static String getObsPath(TestMsgContext startContext) {
        if (StringUtils.isNotBlank(startContext.getObsDataPath())) {
            return startContext.getObsDataPath();
        } else if (StringUtils.isNotBlank(startContext.getObsOpPath())) {
            return startContext.getObsOpPath();
        }
        return "";
    }

    /**
     * Deploying consists only of the upload; unlike the test flow, it does not first check the
     * operator in OBS.
     */
    public static void deployStart(Project project, TestMsgContext modelArtsDeployStartContext) {
        ViewPrint.info("Begin to deploy operator.", modelArtsDeployStartContext.getConsoleView());
        if (!loginSuccess(modelArtsDeployStartContext)) {
            return;
        }
        if (hasRunningProcess(project, modelArtsDeployStartContext)) {
            return;
        }
        try {
            if (isDownUpLoadSuccess(project, modelArtsDeployStartContext)) {
                ViewPrint.info("Deploy operator success.", modelArtsDeployStartContext.getConsoleView());
            }
        } finally {
            SingleInstance.getInstance().removeProgressManager(project);
        }
    }

    /**
     * Stops whichever manager is registered for the project, whether a test or a deploy created
     * it. With none registered, the call does nothing.
     */
    public static void tfTestStop(Project project, MsgContext modelArtsTfTestStopContext) {
        MyProgressManager progressManager = SingleInstance.getInstance().getProgressManager(project);
        if (progressManager != null) {
            progressManager.stop();
        }
    }

    /**
     * Behaves exactly like tfTestStop, because tests and deploys share the one progress-manager
     * slot per project.
     */
    public static void deployStop(Project project, MsgContext modelArtsDeployStopContext) {
        MyProgressManager progressManager = SingleInstance.getInstance().getProgressManager(project);
        if (progressManager != null) {
            progressManager.stop();
        }
    }

    /**
     * Builds a job with the fixed version V0001, the project base path, and a name generated from
     * the operator and project names. It creates empty Config and OperatorConfig objects so
     * updateJobConfig can fill them.
     */
    private static TrainingJob createNewJob(Project project, TestMsgContext modelArtsTfTestStartContext) {
        TrainingJob trainingJob = new TrainingJob();
        trainingJob.setVersionName("V0001");
        trainingJob.setProjectPath(project.getBasePath());
        TrainingJobConfiguration trainingJobConfiguration = new TrainingJobConfiguration();
        trainingJob.setConfiguration(trainingJobConfiguration);
        String jobName = ConfigUtil.generateName(modelArtsTfTestStartContext.getOpName(), project.getName(), null);
        trainingJobConfiguration.setJobName(jobName);
        trainingJobConfiguration.setJobDescription(modelArtsTfTestStartContext.getOpName() + " operator tf test");
        Config config = new Config();
        OperatorConfig operatorConfig = new OperatorConfig();
        config.setOperatorConfig(operatorConfig);
        trainingJobConfiguration.setConfig(config);
        updateJobConfig(trainingJobConfiguration, modelArtsTfTestStartContext);
        return trainingJob;
    }

    /**
     * Overwrites every setting taken from the context, so a reused job reflects only the latest
     * request. The output and log directories come from the job name, which stays fixed after
     * creation.
     */
    private static void updateJobConfig(TrainingJobConfiguration trainingJobConfiguration, TestMsgContext tfTestStartContext) {
        Config config = trainingJobConfiguration.getConfig();
        config.setEngineId(tfTestStartContext.getEngineID());
        config.setWorkerServerNum(tfTestStartContext.getWorkerServerNum());
        config.setSpecId(tfTestStartContext.getSpecID());
        config.getOperatorConfig().getObs().setObsUrl(tfTestStartContext.getObsOpPath());
        config.getOperatorConfig().setIdeMode(true);
        // The upload's path (obsDataPath, else obsOpPath) must contain at least one '/'. For
        // example, "/bucket/data/" splits to ["", "bucket", "data"], giving the bucket "bucket".
        config.setObsBucket(getObsPath(tfTestStartContext).split("/")[1]);
        config.setObsPath(getObsPath(tfTestStartContext));

        config.setCodeDirOnObs(tfTestStartContext.getCodeDirPath());
        config.setBootFilePathOnObs(tfTestStartContext.getStartUpFilePath());
        config.setDataDirOnObs(tfTestStartContext.getDataDirPath());
        // The parameter string is trimmed before ConfigUtil parses it into a list, so getParams()
        // must return non-null.
        config.setParameterList(ConfigUtil.convertStringToListParameter(tfTestStartContext.getParams().trim()));

        // The paths are joined with no separator, so the OBS path should end with '/'. For example,
        // "/bucket/data/" with job "op_x" gives "/bucket/data/op_x/output/".
        config.setTrainOutputDirOnObs(config.getObsPath() + trainingJobConfiguration.getJobName() + "/output/");
        config.setTrainOutputLogDirOnObs(config.getObsPath() + trainingJobConfiguration.getJobName() + "/log/");
    }

    /**
     * Reads only the shared loginSuccess flag; it does not validate the credential itself.
     */
    private static boolean loginSuccess(TestMsgContext startContext) {
        if (!SingleInstance.getInstance().loginSuccess) {
            ViewPrint.error("No valid credential, please edit credential of ModelArts first.", startContext.getConsoleView());
            return false;
        }
        return true;
    }

    /**
     * Any manager registered for the project, from a test or a deploy, blocks a new start until
     * the running flow's finally removes it.
     */
    private static boolean hasRunningProcess(Project project, TestMsgContext startContext) {
        MyProgressManager manager = SingleInstance.getInstance().getProgressManager(project);
        if (manager != null) {
            ViewPrint.error("Only one progress in ModelArts can be running at the same time. ", startContext.getConsoleView());
            return true;
        }
        return false;
    }
}
