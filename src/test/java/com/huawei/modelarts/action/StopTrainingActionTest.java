/*
 * Drives a training job through the plug-in's actions on the event thread. The Run action opens
 * the configuration dialog, which is filled with a sleeping boot script and a dedicated pool. The
 * job's status is then polled from the cloud, the edit dialog's node count is refreshed, and the
 * Stop action is performed. The status helper reads the job that SingleInstance keeps for the
 * project, so it can only answer once the run has registered a job.
 */
package com.huawei.modelarts.action;

import static com.huawei.modelarts.action.TrainingProject.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.service.APIGService;
import com.huawei.modelarts.service.TrainingService;
import com.huawei.modelarts.ui.EditTrainingConfigDialog;

import java.nio.file.Path;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Stop ModelArts Training Job" on a job running in a dedicated pool.
 */
class StopTrainingActionTest {
    @TempDir
    Path dir;

    @Test
    void stopEndsTheRunningJobOnTheCloud() throws Exception {
        // The boot script sleeps for 120 seconds, so the job is still running when the stop is
        // performed later.
        TrainingProject p = new TrainingProject(dir, "import time\nprint('started')\ntime.sleep(120)\n");
        p.perform(new TrainingAction());
        EditTrainingConfigDialog dialog = TrainingProject.dialog();
        TrainingProject.fill(dialog, "stop-job", dir.resolve("train.py"));
        assertEquals("Dedicated Resource Pool:  pool-gpu-demo GPU:8*V100 CPU:72U512GiB",
                TrainingProject.choose(dialog, "TensorFlow", "Dedicated Resource Pool:  pool-gpu-demo"));
        TrainingProject.click(dialog, "buttonOK");
        p.log("Version name: V0001", 1);
        // Polls every 100 ms for up to 20 s until the status read from the cloud is 8.
        waitFor(() -> status(p) == 8, 20);

        // The configuration dialog counts the pool's nodes again on refresh.
        p.perform(new EditTrainingConfigAction());
        EditTrainingConfigDialog edit = TrainingProject.dialog();
        JLabel nodes = TrainingProject.field(edit, "nodeNumLabel");
        // Before the refresh the label shows 2 / 2; while the job runs, the refresh is expected to
        // lower the available count to 1.
        assertEquals("Available/Total Nodes:  2 / 2", TrainingProject.onEdt(nodes::getText));
        TrainingProject.click(edit, "refreshLabel");
        waitFor(() -> nodes.getText().equals("Available/Total Nodes:  1 / 2"), 10);
        TrainingProject.click(edit, "buttonCancel");

        p.perform(new StopTrainingAction());
        p.log("Stop the job Success.", 1);
        waitFor(() -> status(p) == 12, 20);
    }

    private static int status(TrainingProject p) {
        try {
            return TrainingService.getTaskStatus(APIGService.getTrainJobVersionDetail(
                    SingleInstance.getInstance().getCredential(), SingleInstance.getInstance().getJob(p.project)).getMessage());
        } catch (Exception e) {
            // The waits never accept -1, so a job or detail that cannot be read yet only leads to
            // another poll.
            return -1;
        }
    }
}
