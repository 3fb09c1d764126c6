/*
 * Runs a ModelArts training job as an IntelliJ background task, with subclasses supplying run()
 * and the helpers here acting as the steps they can call: reset version fields, fetch a previous
 * version, check OBS settings, upload local code, create the job, create its OBS output directory,
 * poll for log names and add the job to explorer trees. The steps share state through fields: the
 * job object, the last ResponseMessage kept in message, and the finish and stop flags. A step that
 * fails sets finish, a user request sets stop, and later steps and polling loops test
 * finishOrStop() to end early. Output goes to an optional console view and is dropped while none
 * is set.
 */
package com.huawei.modelarts.task;

import com.huawei.modelarts.instance.ResponseMessage;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.explorer.JobInfo;
import com.huawei.modelarts.instance.explorer.JobVersionInfo;
import com.huawei.modelarts.instance.train.TrainingJob;
import com.huawei.modelarts.instance.train.TrainingJobStatus;
import com.huawei.modelarts.service.APIGService;
import com.huawei.modelarts.service.GeneralService;
import com.huawei.modelarts.service.ObsService;
import com.huawei.modelarts.service.TrainingService;
import com.huawei.modelarts.ui.ExplorerToolWindow;
import com.huawei.modelarts.util.ConfigUtil;
import com.huawei.modelarts.util.ViewPrint;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Base Job Task class.
 */
public abstract class BaseJobTask extends Task.Backgroundable {
    /**
     * Caps failed log-name requests in getTrainJobLogName; errorSleep counts them in tryTimes,
     * which only the constructor resets, so five failures over the task's life set finish and end
     * polling.
     */
    private static final int MAX_RETRY_TIMES = 5;

    /**
     * Indicate whether has created local file dir for log writing.
     */
    boolean dirFlag;

    /**
     * Task name.
     */
    protected String name;

    /**
     * Local module path.
     */
    String modulePath;

    /**
     * Train job to run.
     */
    protected TrainingJob job;

    /**
     * Console view of action for print.
     */
    ConsoleView mainView;

    /**
     * True if run success.
     */
    protected boolean status;

    /**
     * True if stop process.
     */
    protected boolean stop;

    /**
     * True if run fail.
     */
    boolean finish;

    /**
     * Logger.
     */
    protected static final Logger logger = Logger.getInstance(BaseJobTask.class);

    /**
     * First  response  of job task.
     */
    protected ResponseMessage message;

    /**
     * Retry count.
     */
    private int tryTimes;

    /**
     * Task finial result message.
     */
    String taskMes;

    /**
     * Basejobtask constructor.
     *
     * @param myJob        job
     * @param myProject    Project
     * @param myModulePath module path
     * @param title        title of the task, used to display in progress bar
     * @param canBeCancel  true if the task can be cancel
     * @param backOption   PerformInBackgroundOption
     */
    BaseJobTask(TrainingJob myJob, Project myProject, String myModulePath, String title, boolean canBeCancel,
                PerformInBackgroundOption backOption) {
        super(myProject, title, canBeCancel, backOption);
        job = myJob;
        modulePath = myModulePath;
        // A task starts neither stopped, failed nor successful, and prints nothing until
        // setMainView supplies a console.
        stop = false;
        finish = false;
        tryTimes = 0;
        dirFlag = false;
        mainView = null;
        status = false;
        // Default text for taskMes, which setTaskMes can replace.
        taskMes = "ModelArts Training is Finished.";
    }

    /**
     * Run job task implements method.
     *
     * @param indicator ProgressIndicator
     */
    public abstract void run(@NotNull ProgressIndicator indicator);

    /**
     * insert treeNode into explore window.
     */
    void insertTreeNode() {
        // Skips unless the job has a nonzero id and this task created it successfully (status);
        // the id must be a decimal integer string because it is parsed here.
        if (job.getJobId() == null || Integer.parseInt(job.getJobId()) == 0 || !status) {
            return;
        }

        // The version-list request and tree updates run on a pooled thread so the caller does not
        // wait, and inside it they run under a read action.
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                ApplicationManager.getApplication().runReadAction(new Runnable() {
                    @Override
                    public void run() {
                        BaseJobTask.this.insertTreeNodeAsync();
                    }
                });
            }
        });
    }

    /**
     * Fetches the job's version list, gives each version the job name and id, then for every open
     * explorer window stores the list and builds a JobInfo summary to add to that window's tree; a
     * null list leaves every window untouched.
     */
    private void insertTreeNodeAsync() {
        List<JobVersionInfo> jobVersionList = TrainingService.getTrainJobVersionList(Long.valueOf(job.getJobId()));
        String jobName = job.getConfiguration().getJobName();

        if (jobVersionList == null) {
            return;
        }

        for (JobVersionInfo versionInfo : jobVersionList) {
            versionInfo.setJobName(jobName);
            versionInfo.setJobID(Long.valueOf(job.getJobId()));
        }

        for (ExplorerToolWindow window : SingleInstance.getInstance().getALLExplorerWindow()) {
            long jobId = Long.parseLong(job.getJobId());
            window.setVersionListMap(jobId, jobVersionList);

            JobInfo newJob = new JobInfo();
            newJob.setJobName(jobName);
            newJob.setJobId(jobId);
            // Version count is the size of the returned list, e.g. three versions give 3.
            newJob.setVersionCount(jobVersionList.size());
            // The list is newest first; its last version was created with the job.
            newJob.setCreateTime(jobVersionList.get(jobVersionList.size() - 1).getCreateTime());

            addJobExplorerToolWindow(window, newJob);
        }
    }

    /**
     * Adds newJob to the window's tree unless a top-level node already has the same job name, in
     * which case only that node is expanded; matching uses the name, not the id.
     */
    private void addJobExplorerToolWindow(final ExplorerToolWindow window, final JobInfo newJob) {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) window.getTrainingJobsTree().getModel().getRoot();
        if (rootNode.getChildCount() < 0) {
            return;
        }

        Enumeration e = rootNode.children();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode jobNode = (DefaultMutableTreeNode) e.nextElement();
            // Each top-level node's user object is expected to be a JobInfo, as the cast requires.
            JobInfo jobInfo = (JobInfo) jobNode.getUserObject();
            if (StringUtils.equals(newJob.getJobName(), jobInfo.getJobName())) {
                window.addTreeExpanded(jobNode);
                return;
            }
        }

        // A new job is inserted using the window's ordered job list, then registered by id in the
        // window's job-info map.
        window.addTrees(window.getOrderJobInfoList(), rootNode, newJob);
        window.setJobInfoMap(newJob.getJobId(), newJob);

        window.addTreeExpanded(new DefaultMutableTreeNode(newJob));
    }

    /**
     * Reset version info of an existing job before run.
     */
    void preRunProcess() {
        // Only a job that already has an id is reset; clearing name, id and uid keeps values of
        // the previous version from being reused, and setJobIdAndVersionId fills them again after
        // creation.
        if (job.getJobId() != null) {
            job.setVersionName(null);
            job.setVersionId(null);
            job.setVersionUid(null);
        }
    }

    /**
     * Upload user application local folder to OBS.
     */
    void uploadFile() {
        // Any exception while choosing, filtering or uploading files is caught below, sets finish
        // and clears the recorded upload for this OBS path and job name.
        try {
            Map<String, File> fileMap = new HashMap<>();

            // If option codeDirectoryLocal is specified, then only upload this directory;
            // otherwise, upload the custom code directory.
            String localFolder;
            // A non-empty codeDirectoryLocal wins; otherwise customCodeDirectory is used, and if
            // that is also empty or null the step prints a note and returns without failing.
            if (!job.getConfiguration().getConfig().getCodeDirectoryLocal().isEmpty()) {
                localFolder = job.getConfiguration().getConfig().getCodeDirectoryLocal();
            } else {
                localFolder = job.getConfiguration().getConfig().getCustomCodeDirectory();
            }

            if (StringUtils.isEmpty(localFolder)) {
                printOnView("No local code directory to upload.", ConsoleViewContentType.NORMAL_OUTPUT);
                return;
            }
            // Collects candidate files under localFolder into fileMap; getUploadFile then replaces
            // the map with the files to send for this OBS path and job name, and an empty result
            // means nothing changed.
            ObsService.getAvailableFiles(this.myProject, fileMap, localFolder, localFolder.length());
            fileMap = GeneralService.getUploadFile(fileMap, this.myProject, job.getConfiguration().getConfig()
                    .getObsPath(), job.getConfiguration().getJobName());

            if (fileMap.isEmpty()) {
                printOnView("No modified code to upload.", ConsoleViewContentType.NORMAL_OUTPUT);
            } else {
                ObsService.uploadFile(fileMap, job.getConfiguration().getConfig(), this);
                printOnView("Files are uploaded successfully.", ConsoleViewContentType.NORMAL_OUTPUT);
            }
        } catch (Exception e) {
            logger.info("ViewTask : uploadFile : Fail to upload local files " + e.getMessage());
            printOnView("Failed to upload local files, error message: " + e.getMessage(),
                    ConsoleViewContentType.ERROR_OUTPUT);
            // After a failure the recorded upload files for this OBS path and job name are set to
            // null, and finish stops later steps.
            SingleInstance.getInstance().setUploadFiles(this.myProject, job.getConfiguration().getConfig()
                    .getObsPath(), job.getConfiguration().getJobName(), null);
            finish = true;
        }
    }

    /**
     * Get previous job info if continue this job.
     */
    void getPreVersion() {
        // A job without an id has no previous version, so only continuing jobs query one; a
        // non-200 reply or a parse failure sets finish, and the reply stays in message.
        if (job.getJobId() == null) {
            return;
        }
        message = APIGService.getTrainJobVersionInfo(SingleInstance.getInstance().getCredential(),
                Long.parseLong(job.getJobId()));
        if (message.getCode() != HttpURLConnection.HTTP_OK) {
            logger.info("ViewTask : getPreVersion : get preVersion error " + message.getCode()
                    + message.getMessage());
            printErrorMessage(message);
            finish = true;
            return;
        }
        try {
            TrainingService.setPreVersionInfo(message.getMessage(), job);
        } catch (IOException e) {
            // Code 0 makes printErrorMessage skip the HTTP code line and print only the text.
            printErrorMessage(new ResponseMessage(0, "Parse ModelArts Training Job Version Error"));
            logger.info("ViewTask : getPreVersion : Parse ModelArts Training Job Version Error"
                    + message.getMessage());
            finish = true;
        }
    }

    /**
     * Create output directory on OBS.
     */
    void createOutPutObsDir() {
        // Only under the HEC API is the output directory created as an OBS object; for a path of
        // the form "/bucket/out/" with bucket "bucket", substring(8) gives "out/", and version
        // "V0001" makes the key "out/V0001/".
        try {
            if (SingleInstance.getInstance().getCredential().isHecApi()) {
                String trainOutputDir = job.getConfiguration().getConfig().getTrainOutputDirOnObs();
                String bucketName = job.getConfiguration().getConfig().getObsBucket();

                String dirKey = trainOutputDir.substring(bucketName.length() + 2) + job.getVersionName() + "/";
                ObsService.createObsDir(job.getConfiguration().getConfig().getObsBucket(), dirKey);
            }

            // For every credential type the configured output directory is extended by the version
            // name and a slash, stored in the shared job map, and the version name is then
            // cleared.
            job.getConfiguration().getConfig().setTrainOutputDirOnObs(job.getConfiguration().getConfig()
                    .getTrainOutputDirOnObs() + job.getVersionName() + "/");

            SingleInstance.getInstance().storeTrainingJobMap(job);

            job.setVersionName(null);
        } catch (Exception e) {
            // Code 0 marks a locally built error, so only the text is printed.
            printErrorMessage(new ResponseMessage(0,
                    "Failed to create training log directory on OBS. " + "Exception: " + e.getMessage()));
            logger.info("ViewTask : createObsDir : jobConfiguration : "
                    + job.getConfiguration().toString() + "jobVersion : " + job.getVersionName());
            finish = true;
        }
    }

    /**
     * Reads the creation reply kept in message; ROMA replies may describe a job that is still
     * waiting and go through setRomaJobIdAndVersionId, other replies are parsed directly.
     */
    private void setJobIdVersionId() throws IOException {
        if (SingleInstance.getInstance().getCredential().isRoma()) {
            setRomaJobIdAndVersionId(message.getMessage());
        } else {
            setJobIdAndVersionId(message.getMessage());
        }
    }

    /**
     * Create train job with logger.
     */
    void createTrainJob() {
        // The finally block logs the job and last reply whenever finish is set, whether creation
        // failed, the ids failed to parse or an earlier step had already failed.
        try {
            preCreateTrainJob();
        } catch (IOException e) {
            logger.info("Parse created ModelArts training job info catch exception: " + e.getMessage());
            printErrorMessage(new ResponseMessage(0, "Parse created ModelArts training job info error"));
            finish = true;
        } finally {
            printFinishJobInfo();
        }
    }

    /**
     * Creation is serialized per project through the shared sync object; reading ids, including
     * any ROMA wait, happens after the lock is released.
     */
    private void preCreateTrainJob() throws IOException {
        synchronized (SingleInstance.getInstance().getSyncObj(getProject())) {
            // Checked inside the lock, so a task stopped or failed while waiting for it sends no
            // request.
            if (finishOrStop()) {
                return;
            }
            message = APIGService.createTrainJob(SingleInstance.getInstance().getCredential(), this.job);

            if (!TrainingService.isCreateSuccess(message)) {
                // The duplicate-name check reads the server text, so it must run before that text
                // is replaced below.
                processJobNameDuplicate(message);

                // The server text is replaced by a generic line, printed together with the HTTP
                // code.
                message.setMessage("Create training job failed. ");
                printErrorMessage(message);

                finish = true;
                return;
            } else {
                // status is set only here; insertTreeNode and printJobDetail require it.
                this.status = true;
                printOnView("Training job is created successfully.", ConsoleViewContentType.NORMAL_OUTPUT);
            }
        }
        setJobIdVersionId();
        // Reached only when creation succeeded and ids parsed, so the duplicate-name flag is
        // cleared and stored; an IOException from parsing skips this.
        setJobNameDuplicate(false);
    }

    private void printFinishJobInfo() {
        if (finish) {
            // Task failed.
            logger.info("ViewTask : RUN : job is " + this.job.toString());
            logger.info("ViewTask : RUN : message is " + message.getCode() + message.getMessage());
        }
    }

    /**
     * Print Training Job detail.
     */
    void printJobDetail(BaseLoggerTask loggerTask) {
        // Details are printed only when this task created the job and the logger task's last
        // polled status is completed.
        if (status && loggerTask.getLastStatus() == TrainingJobStatus.JOBSTAT_COMPLETED.getCode()) {
            printOnView("Current training job status: Successful", ConsoleViewContentType.NORMAL_OUTPUT);
            String detail = TrainingService.getJobDetail(job);
            if (StringUtils.isNotEmpty(detail)) {
                printOnView(detail, ConsoleViewContentType.NORMAL_OUTPUT);
            }
        }
    }

    /**
     * Get train job log names.
     */
    List<String> getTrainJobLogName() {
        // Polls until success, stop or finish; each failure goes through errorSleep, which waits 2
        // seconds or sets finish on the fifth failure, after which the loop exits and null is
        // returned.
        while (!finishOrStop()) {
            ResponseMessage message = APIGService.getTrainJobLogName(SingleInstance.getInstance().getCredential(),
                    job);

            if (message.getCode() == HttpURLConnection.HTTP_OK) {

                return TrainingService.getLogName(message.getMessage());
            }
            // The text is replaced before logging, so the log shows the generic text rather than
            // the server's.
            message.setMessage("Http get train job log name Error.");
            logger.info("Job Task : Http get train job log name Error. Response code : " + message.getCode()
                    + ", Response message: " + message.getMessage());

            errorSleep(message);
        }
        return null;
    }

    /**
     * Check obs param.
     */
    protected boolean processObsJobConfig() {
        // A non-null string from ConfigUtil is an error, reported with code 400 and a false
        // return; otherwise the job is stored in the shared job map.
        String errorMsg = ConfigUtil.processObsJobConfig(job.getConfiguration().getConfig(), modulePath, getProject());

        if (errorMsg != null) {
            printErrorMessage(new ResponseMessage(HttpURLConnection.HTTP_BAD_REQUEST, errorMsg));
            return false;
        }

        SingleInstance.getInstance().storeTrainingJobMap(job);
        return true;
    }

    private void setRomaJobIdAndVersionId(String message) throws IOException {
        // A ROMA reply whose status is not waiting is handled like any other; only a waiting job
        // must be polled by its version uid.
        int status = TrainingService.getTaskStatus(message);
        if (status != TrainingJobStatus.JOBSTAT_WAITING_ROMA.getCode()) {
            setJobIdAndVersionId(message);
            return;
        }

        setRomaWaitingJobId(message);
    }

    /**
     * Polls the waiting-job endpoint every 2 seconds with no retry cap until the status leaves
     * waiting, then takes ids from that poll's reply; if the task stops or finishes first, the job
     * keeps only its version uid.
     */
    private void setRomaWaitingJobId(String message) throws IOException {
        String versionUid = TrainingService.getRomaJobVersionUid(message);
        job.setVersionUid(versionUid);
        printOnView("Job uid: " + versionUid, ConsoleViewContentType.NORMAL_OUTPUT);
        printOnView("Current training job status is waiting...", ConsoleViewContentType.NORMAL_OUTPUT);

        while (!finishOrStop()) {
            ResponseMessage response = APIGService.getWaitingTrainJobDetail(versionUid);
            int status = TrainingService.getWaitingJobStatus(response);

            if (status != TrainingJobStatus.JOBSTAT_WAITING_ROMA.getCode()) {
                setJobIdAndVersionId(response.getMessage());
                return;
            }
            onlySleep();
        }
    }

    private void setJobIdAndVersionId(String message) throws IOException {
        // An existing job id is kept so a new version stays under the same job, while version id
        // and name always come from the reply.
        if (null == job.getJobId()) {
            job.setJobId(TrainingService.getJobID(message));
        }
        job.setVersionId(TrainingService.getVersionID(message));

        job.setVersionName(TrainingService.getVersionName(message));

        printOnView("Job id: " + job.getJobId() + ", version id: " + job.getVersionId(),
                ConsoleViewContentType.NORMAL_OUTPUT);

        String resourceId = TrainingService.getResourceId(message);
        // Resource id and version name lines are printed only when present in the reply.
        if (StringUtils.isNotEmpty(resourceId)) {
            printOnView("Resource id: " + resourceId, ConsoleViewContentType.NORMAL_OUTPUT);
        }

        printOnView("Job name: " + job.getConfiguration().getJobName(), ConsoleViewContentType.NORMAL_OUTPUT);
        if (StringUtils.isNotEmpty(job.getVersionName())) {
            printOnView("Version name: " + job.getVersionName(), ConsoleViewContentType.NORMAL_OUTPUT);
        }
    }

    // Mark whether the job creation failed because the job name is duplicated.
    private void processJobNameDuplicate(ResponseMessage message) {
        // A 200 reply is not treated as a duplicate and leaves the stored flag unchanged.
        if (message.getCode() == HttpURLConnection.HTTP_OK) {
            return;
        }

        // Detection depends on the API: HEC answers 400 with text naming the job, ROMA answers 500
        // with fixed text; any other failure stores false.
        boolean hecJobNameDuplicate = message.getCode() == HttpURLConnection.HTTP_BAD_REQUEST
                && SingleInstance.getInstance().getCredential().isHecApi()
                && message.getMessage().contains("Job name:" + job.getConfiguration().getJobName() + " is existed");

        boolean romaJobNameDuplicate = message.getCode() == HttpURLConnection.HTTP_INTERNAL_ERROR
                && SingleInstance.getInstance().getCredential().isRoma()
                && message.getMessage().contains("The job name already exists");

        setJobNameDuplicate(hecJobNameDuplicate || romaJobNameDuplicate);
    }

    private void setJobNameDuplicate(boolean duplicate) {
        // The flag lives on the job configuration and is stored in the shared job map.
        job.getConfiguration().setJobNameDuplicate(duplicate);
        SingleInstance.getInstance().storeTrainingJobMap(job);
    }

    /**
     * Print the error message on console view.
     *
     * @param message Response message
     */
    public void printErrorMessage(ResponseMessage message) {
        // Code 0 is used here for locally built errors, so no HTTP code line is printed for them.
        if (message.getCode() != 0) {
            printOnView("Http Response Code : " + message.getCode(), ConsoleViewContentType.ERROR_OUTPUT);
        }
        printOnView(message.getMessage(), ConsoleViewContentType.ERROR_OUTPUT);
    }

    /**
     * Print the normal message on the console view.
     *
     * @param content Message
     * @param type    Text color type
     */
    public void printOnView(String content, ConsoleViewContentType type) {
        // Without a console view the message is neither printed nor logged.
        if (mainView == null) {
            return;
        }

        // Each line is prefixed with the ViewPrint timestamp and ends with the platform line
        // separator.
        mainView.print(ViewPrint.getTime() + content + System.lineSeparator(), type);
        logger.info(content);
    }

    private void errorSleep(ResponseMessage message) {
        // A stopped task neither counts a failure nor sleeps, so the caller's loop exits on its
        // next check.
        if (stop) {
            return;
        }

        tryTimes++;
        // A null message still counts a failure but prints nothing.
        if (message != null) {
            printOnView("Retry times : " + tryTimes, ConsoleViewContentType.ERROR_OUTPUT);
            printErrorMessage(message); // Display error message on console.
        }

        // On the fifth failure finish is set and no sleep follows.
        if (tryTimes >= MAX_RETRY_TIMES) {
            finish = true;
            printOnView("Totally fail " + MAX_RETRY_TIMES + " times, stop retry.",
                    ConsoleViewContentType.ERROR_OUTPUT);
            return;
        }

        onlySleep();
    }

    private void onlySleep() {
        try {
            // Sleep 2 seconds.
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and is only logged.
            logger.info("MA sleep InterruptedException : " + e.getMessage());
        }
    }

    /**
     * Get "stop" flag.
     *
     * @return true if stop
     */
    public boolean isStop() {
        return stop;
    }

    /**
     * Get "Finish" flag.
     *
     * @return true if finish
     */
    public boolean isFinish() {
        return finish;
    }

    /**
     * SetMainView.
     *
     * @param myMainView ConsoleView in ModelArts Training ToolWindow
     */
    public void setMainView(ConsoleView myMainView) {
        mainView = myMainView;
    }

    /**
     * Get ConsoleView associated with this task.
     *
     * @return: ConsoleView used to print the task execution result
     */
    public ConsoleView getMainView() {
        return mainView;
    }

    /**
     * Stopping the Task.
     * <p>
     * Only a request will be received, the task is not immediately cancelled.
     */
    public void stopTask() {
        // Loops and steps see this only at their next finishOrStop check; no thread is
        // interrupted.
        stop = true;
    }

    /**
     * Get dir Flag status.
     */
    boolean isDirFlag() {
        return dirFlag;
    }

    /**
     * Get Job OBJ.
     */
    public TrainingJob getJob() {
        return job;
    }

    /**
     * Get current module path.
     */
    String getModulePath() {
        return modulePath;
    }


    /**
     * Set task finish message.
     *
     * @param mes Task status information
     */
    public void setTaskMes(String mes) {
        taskMes = mes;
    }

    /**
     * Get task name.
     */
    public String getName() {
        return name;
    }

    /**
     * Query completion or stop.
     */
    boolean finishOrStop() {
        // The single gate tested by creation and by every polling loop here.
        return finish || stop;
    }


}
