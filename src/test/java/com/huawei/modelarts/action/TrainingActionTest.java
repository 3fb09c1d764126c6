/*
 * Exercises the run action end to end. A first run fills the configuration dialog, and the test
 * then checks the event log, the training log tab, the log file written under MA_LOG, the
 * explorer's job tree and a second run. Another test gives two projects the same job name to see
 * the 400 answer flagged in the configuration. A third drives BaseLoggerTask.printLog on a log
 * name the cloud never served, and this must end within 30 s. Console waits go through
 * TrainingProject.log, which counts occurrences, so a repeated message needs the higher count.
 */
package com.huawei.modelarts.action;

import static com.huawei.modelarts.action.TrainingProject.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.modelarts.Dialogs;
import com.huawei.modelarts.instance.LogContent;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.explorer.JobInfo;
import com.huawei.modelarts.instance.train.TrainingJob;
import com.huawei.modelarts.task.BaseLoggerTask;
import com.huawei.modelarts.task.ViewTask;
import com.huawei.modelarts.ui.EditTrainingConfigDialog;
import com.huawei.modelarts.ui.ExplorerToolWindow;
import com.huawei.modelarts.ui.ExplorerToolWindowFactory;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Run ModelArts Training Job": the configuration on first use, the run with its logs, the job in
 * the explorer, a new version on the next run; a duplicate job name.
 */
class TrainingActionTest {
    /**
     * The boot script prints two lines and exits, so each run finishes; 'epoch 2' is the last line
     * the log checks look for.
     */
    private static final String TRAIN = "print('epoch 1')\nprint('epoch 2')\n";

    @TempDir
    Path dir;

    @Test
    void firstRunOpensTheConfigurationTrainsWithItsLogsAndTheNextRunIsANewVersion() throws Exception {
        TrainingProject p = new TrainingProject(dir, TRAIN);
        // The explorer opened before the login finished lists no jobs.
        SingleInstance.getInstance().loginSuccess = false;
        // The tool window is built while loginSuccess is false and the flag is set only
        // afterwards, so the tree starts empty and the job has to reach it through a later update.
        new ExplorerToolWindowFactory().createToolWindowContent(p.project,
                ToolWindowManager.getInstance(p.project).registerToolWindow("ModelArts Explorer", false, ToolWindowAnchor.LEFT));
        SingleInstance.getInstance().loginSuccess = true;
        TreeNode root = (TreeNode) SingleInstance.getInstance().getExplorerWindow(p.project).getTrainingJobsTree().getModel().getRoot();
        // The Dialogs block is given OK_OPTION and its messages() list must stay empty, so the
        // first run may show no message dialog.
        try (Dialogs dialogs = new Dialogs(JOptionPane.OK_OPTION)) {
            // Run opens the configuration first; its "Apply and Run" then starts the training.
            p.runFirst("first-job");
            // The returned text is the whole console so far, so the checks below see every line
            // printed up to the finish message.
            String log = p.log("ModelArts Training is Finished.", 1);
            assertTrue(log.contains("Files are uploaded successfully."), log);
            assertTrue(log.contains("Training Output Path: /ma-demo-bj4/out/first-job/output/V0001/"), log);
            assertTrue(dialogs.messages().isEmpty(), dialogs.messages().toString());
        }
        TrainingJob job = SingleInstance.getInstance().getJob(p.project);
        String logName = job.getLogName().get(0);
        Content tab = ToolWindowManager.getInstance(p.project).getToolWindow("ModelArts Training Log").getContentManager().getContents()[0];
        // The log form finds its tabs by log name.
        assertEquals(logName, tab.getDisplayName());
        assertTrue(TrainingProject.console(tab.getComponent()).getText().contains("epoch 2"));
        // The log file is named from the job name, the version V0001 and the log name joined by
        // underscores, and sits in the project's MA_LOG folder.
        assertTrue(Files.readString(dir.resolve("MA_LOG/first-job_V0001_" + logName + ".log")).contains("epoch 2"));
        waitFor(() -> Collections.list(root.children()).toString().contains("first-job"), 10);
        // With a job created before it, a filter typed and cleared sorts the list again: newest first.
        ExplorerToolWindow explorer = SingleInstance.getInstance().getExplorerWindow(p.project);
        waitFor(() -> explorer.getOrderJobInfoList().size() == 1, 10);
        // A second job with createTime 1, far older than the real one, is put in the explorer's
        // map under key 1L, so the re-sort must place it last.
        JobInfo older = new JobInfo();
        older.setJobName("older-job");
        older.setCreateTime(1);
        explorer.setJobInfoMap(1L, older);
        JTree tree = explorer.getTrainingJobsTree();
        TrainingProject.onEdt(() -> {
            // Typing 'x' and then a backspace sets a filter and clears it again, which triggers
            // the re-sort that the assertion checks.
            for (char c : "x\b".toCharArray()) {
                // the tree is in no window, so the keys go straight to the explorer's listener
                for (KeyListener listener : tree.getKeyListeners()) {
                    // Only listeners whose enclosing class is ExplorerToolWindow get the event, so
                    // the tree's own key listeners are left out.
                    if (listener.getClass().getEnclosingClass() == ExplorerToolWindow.class) {
                        listener.keyTyped(new KeyEvent(tree, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
                    }
                }
            }
            return null;
        });
        // The node strings are the job names, newest first.
        assertEquals("[first-job, older-job]", Collections.list(root.children()).toString());

        // The same project runs again; a count of 2 waits for the second finish message, and the
        // unchanged boot file is reported as not uploaded.
        p.perform(new TrainingAction());
        String log = p.log("ModelArts Training is Finished.", 2);
        assertTrue(log.contains("No modified code to upload."), log);
        assertTrue(log.contains("Version name: V0002"), log);
    }

    @Test
    void aDuplicateJobNameIsFlaggedInTheConfiguration() throws Exception {
        // The two projects sit in separate subfolders but share one SingleInstance; the cloud
        // answers the second create with 400 because the name is taken.
        TrainingProject first = new TrainingProject(Files.createDirectories(dir.resolve("a")), TRAIN);
        first.runFirst("same-name");
        first.log("ModelArts Training is Finished.", 1);

        TrainingProject second = new TrainingProject(Files.createDirectories(dir.resolve("b")), TRAIN);
        second.runFirst("same-name");
        assertTrue(second.log("Create training job failed.", 1).contains("Http Response Code : 400"));
        // The failed create marks the configuration, and the dialog reads this mark to keep the
        // job name combo editable.
        assertTrue(SingleInstance.getInstance().getJob(second.project).getConfiguration().isJobNameDuplicate());
        // The configuration dialog then lets the user rename the job.
        second.perform(new EditTrainingConfigAction());
        EditTrainingConfigDialog dialog = TrainingProject.dialog();
        assertTrue(((JComboBox<?>) TrainingProject.field(dialog, "jobNameComboBox")).isEditable());
        TrainingProject.click(dialog, "buttonCancel");
    }

    @Test
    void aLogTheApiNoLongerServesAfterTheJobEndedStopsAfterFiveFailures() throws Exception {
        TrainingProject p = new TrainingProject(dir, TRAIN);
        p.runFirst("gone-log");
        p.log("ModelArts Training is Finished.", 1);
        TrainingJob job = SingleInstance.getInstance().getJob(p.project);
        // A ViewTask and a BaseLoggerTask are built by hand over the finished job, with a log name
        // the cloud never served.
        ViewTask task = new ViewTask(job, p.project, dir.toString(), "ModelArts Training", false,
                PerformInBackgroundOption.ALWAYS_BACKGROUND);
        BaseLoggerTask logger = new BaseLoggerTask(p.project, new ConsoleViewImpl(p.project, true), task,
                new LogContent("gone.log"), job);
        try {
            // The job has ended: its log is drained, and each answer for an unknown log is a failure.
            assertTimeoutPreemptively(Duration.ofSeconds(30), logger::printLog);
        } finally {
            // The task is stopped in finally, so it ends even when the timeout fails the test.
            task.stopTask();
        }
    }
}
