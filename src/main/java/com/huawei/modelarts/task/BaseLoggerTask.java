/*
 * Streams a training job's log into an IntelliJ console from a background task, optionally
 * mirroring it to a local UTF-8 file. printLog polls the job's version detail and prints each
 * status change. Depending on that status, it either fetches one log batch and sleeps, or drains
 * the remaining log until a stop condition holds. The loops share tryTimes and finish: every HTTP
 * 200 log response resets tryTimes, each error increments it through errorSleep, and the fifth
 * consecutive error sets finish, which ends both the outer and the inner loop. The local writer is
 * opened in the constructor and closed only when printLog returns.
 */
package com.huawei.modelarts.task;

import com.huawei.modelarts.instance.LogContent;
import com.huawei.modelarts.instance.ResponseMessage;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.train.TrainingJob;
import com.huawei.modelarts.instance.train.TrainingJobStatus;
import com.huawei.modelarts.service.APIGService;
import com.huawei.modelarts.service.TrainingService;
import com.huawei.modelarts.util.ViewPrint;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

public class BaseLoggerTask extends Task.Backgroundable {

    private static Logger logger = Logger.getInstance(BaseLoggerTask.class);

    /**
     * Consecutive failed requests or parses; reset to 0 by each HTTP 200 log response and compared
     * against MAX_RETRY_TIMES in errorSleep.
     */
    private int tryTimes = 0;

    /**
     * Starts at -1, and a status of -1 is filtered out before printStatus is called, so the first
     * real status always differs and is printed.
     */
    private int lastStatus = -1;

    /**
     * Set by the retry limit or after the remaining log is drained; it ends the loop in printLog
     * and the one in printRestLogContent.
     */
    private boolean finish = false;

    /**
     * Set when any printed line, after trimming, begins with LOG_END_STRING; it makes canStop true
     * and enables the end-of-log notice.
     */
    private boolean hasLogEndString = false;

    private static final int MAX_RETRY_TIMES = 5;
    /**
     * More than this many consecutive empty log responses stop draining: 61 polls, with a 2 s
     * pause between them, about two minutes.
     */
    private static final int MAX_TIMES_NO_LOG = 60;
    private static final String LOG_END_STRING = "[Modelarts Service Log]Training completed";

    private ConsoleView view;

    private LogContent logContent;

    private BaseJobTask task;

    private TrainingJob job;

    /**
     * Null when the task has no directory flag or the file could not be created; every write
     * checks for null.
     */
    private BufferedWriter bw;

    public BaseLoggerTask(Project project, ConsoleView view, BaseJobTask task,
                          LogContent logContent, TrainingJob job) {
        super(project, logContent.getLogName(), false, PerformInBackgroundOption.ALWAYS_BACKGROUND);
        this.view = view;
        this.task = task;
        this.logContent = logContent;
        this.job = job;
        // Opens the local mirror file before run starts, so the writer is ready for the first
        // batch.
        createLocalFile();
    }

    @Override
    public void run(@NotNull ProgressIndicator progressIndicator) {
        printLog();
    }

    /**
     * Fetches one log batch starting at logContent's end line, prints it, then sleeps once: a
     * plain 2 s pause when no error text was recorded, otherwise a counted retry via errorSleep.
     */
    private void printLogContent() {
        ResponseMessage logMessages = new ResponseMessage();
        ResponseMessage message = APIGService.getTrainJobLogContent(
                SingleInstance.getInstance().getCredential(),
                job, logContent.getLogName(), logContent.getEndLine());
        logger.info("printLogContent" + job.toString());
        System.out.println("printLogContent" + job.toString());
        if (message.getCode() == HttpURLConnection.HTTP_OK) {
            // A successful response clears the retry count even if parsing then fails.
            tryTimes = 0;
            try {
                TrainingService.setLogContent(message.getMessage(), logContent);
            } catch (IOException e) {
                logger.info("LoggerTask : Parser log content exception : "
                        + e.getMessage() + "Response message : " + message.getMessage());
                logMessages.setCode(0);
                logMessages.setMessage("Parse ModelArts Training Job Log Content Error."
                        + e.getMessage() + System.lineSeparator());
                // Zeroing the line count keeps a half-parsed batch from being printed.
                logContent.setLines(0);
            }
            if (logContent.getLines() > 0) {
                printLogContent(logContent, bw, view);
            }
        } else {
            logMessages.setCode(message.getCode());
            logMessages.setMessage(message.getMessage());
        }
        sleep(logMessages);
    }

    private void sleep(ResponseMessage logMessages) {
        if (!logMessages.getMessage().equals("")) {
            errorSleep(logMessages);
        } else {
            onlySleep();
        }
    }

    /**
     * Keeps fetching from the current end line until the end marker is seen, more than
     * MAX_TIMES_NO_LOG empty responses arrive in a row, the task stops, or retries run out; then
     * marks the logger finished so printLog exits too.
     */
    private void printRestLogContent() {

        int timesNoLogContent = 0;

        do {
            logger.debug("timesNoLogContent:" + timesNoLogContent);
            ResponseMessage message = APIGService.getTrainJobLogContent(
                    SingleInstance.getInstance().getCredential(),
                    job, logContent.getLogName(), logContent.getEndLine());

            System.out.println("printRestLogContent" + job.toString());
            logger.info("printRestLogContent" + job.toString());
            if (message.getCode() == HttpURLConnection.HTTP_OK) {
                tryTimes = 0;
                try {
                    TrainingService.setLogContent(message.getMessage(), logContent);
                } catch (IOException e) {
                    errorSleep(new ResponseMessage(0,
                            "Parse ModelArts Training job Log Content Error." + System.lineSeparator()));
                    // In a do-while, continue jumps to the canStop check, so a parse failure still
                    // honors every stop condition and leaves the empty-response count unchanged.
                    continue;
                }
                if (logContent.getLines() > 0) {
                    printLogContent(logContent, bw, view);
                    // Any non-empty batch restarts the empty-response count.
                    timesNoLogContent = 0;
                } else {
                    timesNoLogContent++;
                    onlySleep();
                }
            } else {
                ResponseMessage logMessages = new ResponseMessage();
                logMessages.setCode(message.getCode());
                logMessages.setMessage(message.getMessage());
                errorSleep(logMessages);
            }
        } while (!canStop(timesNoLogContent));

        finish = true;
    }

    private boolean canStop(int timesNoLogContent) {
        // Strictly greater, so with a limit of 60 the stop happens on the 61st empty response in a
        // row.
        boolean timesExceedMax = timesNoLogContent > MAX_TIMES_NO_LOG;
        if (timesExceedMax) {
            printOnView("The log query api returns no content for " + MAX_TIMES_NO_LOG
                            + " times, so stop query task. " + "You can get log in ModelArts web console.",
                    ConsoleViewContentType.ERROR_OUTPUT);
        }
        return hasLogEndString || timesExceedMax || task.isStop() || finish;
    }

    /**
     * A result of 0 fetches a single batch per outer iteration, 1 drains the rest of the log, and
     * anything else is treated as an error that counts toward the retry limit.
     */
    private void printLog(int status, ResponseMessage message) {
        printStatus(status);
        if (0 == TrainingService.isRunning(status)) {
            printLogContent();
        } else if (1 == TrainingService.isRunning(status)) {
            printRestLogContent();
        } else {
            // Reuses the detail response, so its HTTP code is still printed alongside the new
            // text.
            message.setMessage("Job Status is unknown.");
            errorSleep(message);
        }
    }

    /**
     * Each pass re-reads the job status, so a job changing state switches from single-batch
     * polling to draining; exits once the task is stopped or finish is set.
     */
    public void printLog() {
        while (!task.isStop() && !finish) {
            ResponseMessage message = APIGService.getTrainJobVersionDetail(
                    SingleInstance.getInstance().getCredential(), job);
            if (message.getCode() == HttpURLConnection.HTTP_OK) {
                int status = TrainingService.getTaskLogStatus(message.getMessage());
                // -1 means the status could not be parsed from the detail response.
                if (status == -1) {
                    errorSleep(new ResponseMessage(0, "Parse ModelArts Training Job Status Error"));
                } else {
                    printLog(status, message);
                }
            } else {
                logger.info("Http get training job detail failed. Response Code : " + message.getCode()
                        + ", Response message: " + message.getMessage());
                message.setMessage("Http get training job detail failed.");
                errorSleep(message);
            }
        }

        // 只有读到日志结束标识时才提示日志已结束
        if (hasLogEndString) {
            printOnView("The training job log is to the end.",
                    ConsoleViewContentType.NORMAL_OUTPUT);
        }
        // Closing here, after all loops have ended, is the only place the file writer is released.
        if (bw != null) {
            try {
                bw.close();
            } catch (IOException e) {
                logger.info("LoggerTask : close local log file : " + e.getMessage());
            }
        }
    }

    private void onlySleep() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            logger.info("LoggerTask : onlySleep : " + e.getMessage());
        }
    }

    /**
     * Counts one failed attempt, prints it, and then either sleeps 2 s or, on reaching
     * MAX_RETRY_TIMES, sets finish without sleeping. Example: after four failures tryTimes is 4,
     * and the fifth makes it 5 and stops logging. Returns at once when the task is stopped, so no
     * retry is counted then.
     */
    private void errorSleep(ResponseMessage message) {
        if (task.isStop()) {
            return;
        }
        ++tryTimes;
        if (message != null) {
            printOnView("Retry times : " + tryTimes,
                    ConsoleViewContentType.ERROR_OUTPUT);
            printErrorMessage(message);
        }
        if (tryTimes >= MAX_RETRY_TIMES) {
            finish = true;
            printOnView("Totally fail " + MAX_RETRY_TIMES + " times, stop printing log.",
                    ConsoleViewContentType.ERROR_OUTPUT);
        } else {
            onlySleep();
        }
    }

    private void printStatus(int status) {
        if (status != lastStatus) {
            String msg = "Current training job status: " + TrainingJobStatus.getDescByCode(status);
            ViewPrint.info(msg, view);
            logger.info(msg);
        }
        lastStatus = status;
    }

    /**
     * Creates a file named jobName_versionName_logName in the module's log location, records its
     * canonical path on the task's job, and opens a UTF-8 writer. Any failure is only logged and
     * leaves the writer null, so console output continues without a file copy.
     */
    private void createLocalFile() {
        if (!task.isDirFlag()) {
            return;
        }
        try {
            // This local job comes from the task and shadows the field of the same name.
            TrainingJob job = task.getJob();
            File file = new File(TrainingService.getLocalLogFileName(task.getModulePath(),
                    job.getConfiguration().getJobName()
                            + "_" + job.getVersionName()
                            + "_" + logContent.getLogName()));
            file.createNewFile();
            job.setLocalLogFile(file.getCanonicalPath());
            bw = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
        } catch (Exception e) {
            logger.info("createLocalFile create Local log file failed : " + e.getMessage());
        }
    }

    private void printErrorMessage(ResponseMessage message) {
        if (view != null && message != null) {
            // Code 0 marks locally raised errors such as parse failures, so no HTTP code line is
            // printed for them.
            if (message.getCode() != 0) {
                view.print("Http Response Code : " + message.getCode() + System.lineSeparator(),
                        ConsoleViewContentType.ERROR_OUTPUT);
            }
            view.print(message.getMessage() + System.lineSeparator(),
                    ConsoleViewContentType.ERROR_OUTPUT);
        }
        if (message != null) {
            logger.info("Http Response Code : " + message.getCode() + ", message: " + message.getMessage());
        }
    }

    private void printOnView(String content, ConsoleViewContentType type) {
        if (view != null) {
            view.print(content + System.lineSeparator(), type);
            // Logging happens only when a console view exists.
            logger.info(content);
        }
    }

    /**
     * The parameters shadow the fields of the same names. Each line is flushed at once so the file
     * keeps pace with the console, and an exception on one line ends the rest of the batch.
     */
    private void printLogContent(LogContent logContent, BufferedWriter bw, ConsoleView view) {
        try {
            for (String line : logContent.getContent()) {
                // Finding the marker does not stop printing; the rest of the batch is still shown
                // and written.
                if (line.trim().startsWith(LOG_END_STRING)) {
                    hasLogEndString = true;
                }
                view.print(line + System.lineSeparator(),
                        ConsoleViewContentType.NORMAL_OUTPUT);
                if (bw != null) {
                    bw.write(line + System.lineSeparator());
                    bw.flush();
                }
            }
        } catch (Exception e) {
            logger.info("LoggerTask : printLogContent : " + e.getMessage());
        }
    }

    public boolean isFinish() {
        return finish;
    }

    public int getLastStatus() {
        return lastStatus;
    }
}
