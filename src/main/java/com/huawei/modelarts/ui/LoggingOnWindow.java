/*
 * Opens a training job's log in a bottom tool window of the IDE. createFirstViews hands the work
 * to the Swing event thread, where logging finds or registers the training-log window, shows it,
 * and adds a tab holding a LogForm for the job's first log name. The form gets a separate
 * TrainingJob built by copyTrainingJob and is attached to the task before it prints. Exceptions
 * raised along the way are logged at info level and not passed on.
 */
package com.huawei.modelarts.ui;

import com.huawei.modelarts.instance.train.TrainingJob;
import com.huawei.modelarts.service.GeneralService;
import com.huawei.modelarts.task.ViewTask;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.impl.ContentImpl;

import java.awt.EventQueue;

public class LoggingOnWindow
{
    private static final Logger logger = Logger.getInstance(LoggingOnWindow.class);

    public static void createFirstViews(final Project project, final ViewTask task)
    {
        // The caller returns at once, so any failure shows up only in the log, never as an
        // exception to the caller.
        EventQueue.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    logging(project, task);
                }
                catch (Exception e)
                {
                    logger.info("[MA-PyCharm-Plugin] logging Exception :" + e.getMessage());
                }
            }
        });
    }

    private static void logging(Project project, ViewTask task)
    {
        ToolWindowManager manager = ToolWindowManager.getInstance(project);

        ToolWindow trainingLogWindow = manager.getToolWindow(GeneralService.TRAINING_LOG_WINDOW_NAME);
        // The window is registered only on first use; later calls reuse it and add another tab
        // each time.
        if (null == trainingLogWindow)
        {
            trainingLogWindow = manager.registerToolWindow(GeneralService.TRAINING_LOG_WINDOW_NAME, true, ToolWindowAnchor.BOTTOM, true);
        }

        // The empty callback means nothing waits for the window to finish appearing.
        trainingLogWindow.show(() ->
        {
        });

        ContentManager contentManager = trainingLogWindow.getContentManager();
        TrainingJob jobCopy = copyTrainingJob(task.getJob());

        // Both the form and the tab take element 0 of the log names, so an empty list throws here
        // and the handler in createFirstViews swallows it.
        LogForm logForm = new LogForm(project, new ConsoleViewImpl(project, true), task, task.getJob().getLogName().get(0), jobCopy);

        // The log name labels the tab, as LogForm finds tabs by log name.
        contentManager.addContent(createContent(logForm, task.getJob().getLogName().get(0), ""));
        task.addLogForm(logForm);
        logForm.print();
    }

    public static Content createContent(LogForm logForm,String title, String description)
    {
        Content ret = new ContentImpl(logForm.getContent(), description, false);
        ret.setTabName(title);
        ret.setDisplayName(title);
        // Unpinned tabs can be closed by the user, unlike the pinned default.
        ret.setPinned(false);
        return ret;
    }

    /**
     * Builds a new TrainingJob and sets only six fields from the original: job id, version id,
     * name and uid, log names and configuration. Every other field keeps the new object's
     * defaults.
     */
    public static TrainingJob copyTrainingJob(TrainingJob job)
    {
        TrainingJob jobCopy = new TrainingJob();
        jobCopy.setJobId(job.getJobId());
        jobCopy.setVersionId(job.getVersionId());
        jobCopy.setVersionName(job.getVersionName());
        jobCopy.setVersionUid(job.getVersionUid());
        jobCopy.setLogName(job.getLogName());
        jobCopy.setConfiguration(job.getConfiguration());
        return jobCopy;
    }
}
