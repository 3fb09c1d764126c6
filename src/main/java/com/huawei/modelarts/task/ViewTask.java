/*
 * Runs a ModelArts training job and then waits while per-log windows stream its logs. The stages
 * are: check the configuration, upload the code, get the previous version, create the output
 * directory, create the job, create a local log directory, and fetch the log names to open the
 * first views. Each stage is guarded by finishOrStop(). The log windows register through
 * addLogForm, and run polls that set every two seconds until every form reports finished. When the
 * task ends, onFinished prints taskMes, resets the stop status and inserts the tree node.
 */
package com.huawei.modelarts.task;

import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.SingleInstanceManager;
import com.huawei.modelarts.instance.train.TrainingJob;
import com.huawei.modelarts.instance.train.TrainingJobStatus;
import com.huawei.modelarts.service.GeneralService;
import com.huawei.modelarts.service.TrainingService;
import com.huawei.modelarts.ui.LogForm;
import com.huawei.modelarts.ui.LoggingOnWindow;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

public class ViewTask extends BaseJobTask {

    private static Logger logger = Logger.getInstance(ViewTask.class);

    private Set<LogForm> logFormSet;

    public ViewTask(TrainingJob job, Project project, String modulePath, String title, boolean canBeCancelled,
                    PerformInBackgroundOption backgroundOption) {
        super(job, project, modulePath, title, canBeCancelled, backgroundOption);
        // Overrides the name used by this job task.
        this.name = "MA-Train";
        this.logFormSet = new HashSet<>();
    }

    @Override
    public void stopTask() {
        // Only sets the stop flag; printing and resetting the stop status happen later in
        // onFinished.
        stop = true;
    }

    @Override
    public void run(@NotNull ProgressIndicator progressIndicator) {

        if (!finishOrStop()) {
            printOnView("Begin to check training configuration.", ConsoleViewContentType.NORMAL_OUTPUT);
            if (!processObsJobConfig()) {
                finish = true;
            } else {
                preRunProcess();
            }
        }

        if (!finishOrStop()) {
            printOnView("Begin to upload training code.", ConsoleViewContentType.NORMAL_OUTPUT);
            uploadFile();
        }

        if (!finishOrStop()) {
            printOnView("Begin to get training job pre version.", ConsoleViewContentType.NORMAL_OUTPUT);
            getPreVersion();
        }

        if (!finishOrStop()) {
            createOutPutObsDir();
        }

        if (!finishOrStop()) {
            printOnView("Begin to create training job.", ConsoleViewContentType.NORMAL_OUTPUT);
            createTrainJob();
        }

        if (!finishOrStop()) {
            logger.info("Begin to create local log directory.");
            // A failure here only prints a warning; it does not set finish, so the job still goes
            // ahead without a local log file.
            dirFlag = TrainingService.createMADir(modulePath);
            if (!dirFlag) {
                printOnView("Create MA_LOG Directory Failed, can`t write train log to local file.",
                        ConsoleViewContentType.NORMAL_OUTPUT);
            }
        }

        if (!finishOrStop()) {
            logger.info("Begin to get training job logName.");
            List<String> logNames = getTrainJobLogName();
            if (logNames == null) {
                finish = true;
            } else {
                job.setLogName(logNames);
                // The first log views are opened here, and the job is then stored in the shared
                // instance map.
                LoggingOnWindow.createFirstViews(getProject(), this);
                SingleInstance.getInstance().storeTrainingJobMap(job);
            }
        }

        // Set after every run, whether the earlier stages succeeded or not.
        SingleInstanceManager.createFlag = Boolean.TRUE;

        if (!finishOrStop()) {
            logger.info("Begin to get training log from cloud ");
        }

        // Each pass sleeps two seconds, assumes finished, then resets finish when any form is
        // unfinished. With forms A finished and B running, finish ends false and the loop repeats;
        // an empty set ends it after the first wait.
        while(!finishOrStop()) {
            try {
                Thread.sleep(2000L);
                finish = true;
            } catch (InterruptedException e) {
                // An interrupted sleep is only logged; the loop goes on to check the forms.
                logger.info("RUN sleep for getting form status error " + e.getMessage());
            }
            for (LogForm logForm : logFormSet) {
                if (!logForm.isFinish()) {
                    finish = false;
                    break;
                }
            }
        }
        printJobDetail();
    }


    @Override
    public void onFinished() {
        // Called by the platform after run returns, so the clean-up below happens after polling
        // has ended.
        resourceClose(getProject());
    }

    private void resourceClose(Project project) {
        // Holds the project's shared lock while printing and resetting the stop status.
        synchronized (SingleInstance.getInstance().getSyncObj(project)) {
            printOnView(taskMes, ConsoleViewContentType.ERROR_OUTPUT);
            GeneralService.changeStopStatus();
        }
        insertTreeNode();
    }

    private void printJobDetail() {
        if (CollectionUtils.isEmpty(logFormSet)) {
            return;
        }

        // Only the form that the set's iterator returns first is checked; details are printed only
        // when its last status is the completed code.
        if (logFormSet.iterator().next().getLastStatus() != TrainingJobStatus.JOBSTAT_COMPLETED.getCode()) {
            return;
        }
        printOnView("Current training job status: " + "Successful", ConsoleViewContentType.NORMAL_OUTPUT);
        String jobDetail = TrainingService.getJobDetail(job);
        if (StringUtils.isNotEmpty(jobDetail)) {
            printOnView(jobDetail, ConsoleViewContentType.NORMAL_OUTPUT);
        }
    }

    public void addLogForm(LogForm logForm) {
        // Log windows register here and run polls them; a form that is equal to one already in the
        // set is not added twice.
        this.logFormSet.add(logForm);
    }

    public Set<LogForm> getLogFormSet() {
        return this.logFormSet;
    }
}
