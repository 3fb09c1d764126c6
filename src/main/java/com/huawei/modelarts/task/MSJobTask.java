/*
 * Runs a ModelArts training job as a fixed chain of stages: prepare the configuration, get the
 * previous version, create the output directory, create the job, fetch its log names, then print
 * the log and the job details. Each stage runs only while finishOrStop() returns false, and a
 * stage that fails sets finish so the later stages are skipped. The closing message and the tree
 * node insert run however the chain ended. Unlike the other job task, it uploads no code.
 */
package com.huawei.modelarts.task;

import com.huawei.modelarts.instance.LogContent;
import com.huawei.modelarts.instance.ResponseMessage;
import com.huawei.modelarts.instance.train.TrainingJob;
import com.huawei.modelarts.util.ConfigUtil;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;

import java.net.HttpURLConnection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MSJobTask extends BaseJobTask {

    public MSJobTask(TrainingJob job, Project project, String modulePath) {
        super(job, project, modulePath, "MindStudio Job Task", false, PerformInBackgroundOption.ALWAYS_BACKGROUND);
    }

    @Override
    public void run(@NotNull ProgressIndicator progressIndicator) {

        // A false result from processObsJobConfig sets finish so that preRunProcess and every
        // later stage are skipped.
        if (!finishOrStop()) {
            printOnView("Begin to run the tf test on ModelArts.", ConsoleViewContentType.NORMAL_OUTPUT);
            if (!processObsJobConfig()) {
                finish = true;
            } else {
                preRunProcess();
            }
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
            List<String> logNames = getTrainJobLogName();
            if (logNames == null) {
                finish = true;
            } else {
                job.setLogName(logNames);
            }
        }

        if (!finishOrStop()) {
            printOnView("Begin to print training job log.", ConsoleViewContentType.NORMAL_OUTPUT);
            // Only the first log name is followed; it comes from the list stored just above.
            BaseLoggerTask loggerTask = new BaseLoggerTask(getProject(), mainView, this, new LogContent(job.getLogName().get(0)), job);
            loggerTask.printLog();
            printJobDetail(loggerTask);
        }

        // Runs even after a failed stage; the message depends only on stop, so an early failure is
        // still reported as finished.
        printOnView("The tf test on ModelArts is " + (stop ? "stopped." : "finished."),
                ConsoleViewContentType.NORMAL_OUTPUT);
        insertTreeNode();
    }

    @Override
    protected boolean processObsJobConfig() {
        // 创建日志目录
        String createLogsError = ConfigUtil.createLogDir(this.job.getConfiguration().getConfig());
        // A non-null string is the error text. It is reported as an HTTP 500 message, and
        // returning false makes run end the chain.
        if (createLogsError != null) {
            printErrorMessage(new ResponseMessage(HttpURLConnection.HTTP_INTERNAL_ERROR, createLogsError));
            return false;
        }

        return true;
    }
}
