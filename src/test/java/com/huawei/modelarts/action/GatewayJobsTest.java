/*
 * Checks the gateway login variant. Each test first builds a TrainingProject and then switches the
 * shared credential to the gateway account with StandInCloud.loginRoma. After each test the
 * resource caches are cleared and the AK/SK login is restored, so later tests see the usual
 * account. The gateway's storage is the roma-demo-bj4 folder under obs.data.dir. The tests cover a
 * second training version that waits in the queue, a folder uploaded and downloaded byte for byte,
 * and how clearing or switching the NAS fields in the edit dialog reaches the stored
 * configuration. Every test is skipped unless the gateway listens on port 80.
 */
package com.huawei.modelarts.action;

import static com.huawei.modelarts.action.TrainingProject.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.huawei.modelarts.Dialogs;
import com.huawei.modelarts.StandInCloud;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.SingleInstanceManager;
import com.huawei.modelarts.instance.explorer.JobVersionInfo;
import com.huawei.modelarts.instance.train.Config;
import com.huawei.modelarts.instance.train.TrainingJob;
import com.huawei.modelarts.service.ResourceService;
import com.huawei.modelarts.service.TrainingService;
import com.huawei.modelarts.ui.EditTrainingConfigDialog;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The gateway variant (cloudType=ROMA): training through the gateway, with a version that waits
 * in the queue before it runs, and files to and from the gateway's file server.
 */
class GatewayJobsTest {
    /**
     * The bucket roma-demo-bj4 as a folder on disk, where test data is placed and uploads are
     * checked.
     */
    private static final Path STORE = Path.of(System.getProperty("obs.data.dir"), "roma-demo-bj4");

    @TempDir
    Path dir;

    @BeforeEach
    void gatewayOnPort80() {
        // the plug-in calls the gateway at http://gateway.example/csb, port 80
        assumeTrue(Integer.getInteger("standin.gateway.port") == 80, "the stand-in's gateway is not on port 80");
    }

    @AfterEach
    void backToTheAkSkAccount() throws Exception {
        // The caches are per region, and both logins use cn-north-4, so they are cleared before
        // switching back.
        ResourceService.clear();
        StandInCloud.login();
    }

    @Test
    void aRunWhileAnotherRunsWaitsInTheQueueThenRuns() throws Exception {
        // The script prints one line and then sleeps 4 s, so the first version is still running
        // when the second run is started.
        TrainingProject p = new TrainingProject(dir, "import time\nprint('epoch 1', flush=True)\ntime.sleep(4)\n");
        StandInCloud.loginRoma();
        // The input data of the job, which the dialog points at through dataPathOnObsTextField.
        Files.writeString(Files.createDirectories(STORE.resolve("data")).resolve("numbers.txt"), "1 2 3\n");
        p.perform(new TrainingAction());
        EditTrainingConfigDialog dialog = TrainingProject.dialog();
        TrainingProject.onEdt(() -> {
            ((JComboBox<?>) TrainingProject.field(dialog, "jobNameComboBox")).setSelectedItem("gw-" + dir.getFileName());
            ((JTextField) TrainingProject.field(dialog, "obsPathTextField")).setText("/roma-demo-bj4/out/");
            ((JTextField) TrainingProject.field(dialog, "dataPathOnObsTextField")).setText("/roma-demo-bj4/data/");
            ((TextFieldWithBrowseButton) TrainingProject.field(dialog, "bootFilePathTextFieldWithBrowseButton"))
                    .setText(dir.resolve("train.py").toString());
            return null;
        });
        // OK starts the training; the first "Job id: " line shows that the job was created.
        TrainingProject.click(dialog, "buttonOK");
        p.log("Job id: ", 1);
        // The second run is started only after SingleInstanceManager.createFlag is set.
        waitFor(() -> SingleInstanceManager.createFlag, 10);

        // Run again while the first version runs: the new version waits (status 1000) by its uid.
        String log;
        // Any message would be answered with OK and recorded; the assertion shows that none
        // appeared during the queued run.
        try (Dialogs dialogs = new Dialogs(JOptionPane.OK_OPTION)) {
            p.perform(new TrainingAction());
            // The log is awaited with 2 for the finish text, so the checks below can see the
            // second version's lines.
            log = p.log("ModelArts Training is Finished.", 2);
            assertTrue(dialogs.messages().isEmpty(), dialogs.messages().toString());
        }
        // Order in the log: the "Job uid: " line first, then the waiting status, then version
        // V0002 after it.
        int waiting = log.indexOf("Current training job status is waiting...");
        assertTrue(log.indexOf("Job uid: ") > 0 && waiting > log.indexOf("Job uid: "), log);
        assertTrue(log.indexOf("Version name: V0002", waiting) > waiting, log);
        // Both runs belong to the same job id, so the job lists two versions.
        List<JobVersionInfo> versions = TrainingService.getTrainJobVersionList(
                Long.valueOf(SingleInstance.getInstance().getJob(p.project).getJobId()));
        assertEquals(2, versions.size());
        assertEquals(10, versions.get(0).getStatus());
        // the configuration names the gateway's storage in its messages
        assertEquals("S3 Path", SingleInstance.getInstance().getJob(p.project).getConfiguration().getConfig()
                .getObsBucketLabel());
    }

    @Test
    void uploadsAFolderToTheFileServerAndDownloadsItBack() throws Exception {
        TrainingProject p = new TrainingProject(dir, "");
        StandInCloud.loginRoma();
        Files.writeString(Files.createDirectories(dir.resolve("data/sub")).resolve("a.txt"), "hello");
        byte[] binary = {0, (byte) 0x80, (byte) 0xff, (byte) 0xc3, 0x28, (byte) 0xe2, 0x0a};
        // The binary file checks that the download returns exactly the bytes that were uploaded.
        Files.write(dir.resolve("data/sub/b.bin"), binary);
        // The prefix is named after the temp folder, so runs do not share objects.
        String prefix = "/roma-demo-bj4/" + dir.getFileName();
        FileTransferAction.startTransfer(event(p, "ModelArts Upload"), prefix, dir.resolve("data").toString());
        // The upload line names the key without the bucket, here the folder name then sub/a.txt.
        assertTrue(p.log("Upload file to OBS success.", 1).contains("uploading " + dir.getFileName() + "/sub/a.txt : 100%"));
        assertEquals("hello", Files.readString(STORE.resolve(dir.getFileName() + "/sub/a.txt")));

        // With a trailing slash the folder's contents are downloaded into down, keeping sub/a.txt
        // and sub/b.bin.
        FileTransferAction.startTransfer(event(p, "ModelArts Download"), prefix + "/", dir.resolve("down").toString());
        assertTrue(p.log("Download file from OBS success.", 1).contains("downloading roma-demo-bj4/"));
        assertEquals("hello", Files.readString(dir.resolve("down/sub/a.txt")));
        assertArrayEquals(binary, Files.readAllBytes(dir.resolve("down/sub/b.bin")));
    }

    /** Types the NAS path and its mount path into the dialog. */
    private static void nas(EditTrainingConfigDialog dialog, String path, String mountPath) throws Exception {
        // The text fields are set on the event thread, like the other dialog changes.
        TrainingProject.onEdt(() -> {
            ((JTextField) TrainingProject.field(dialog, "nasPathTextField")).setText(path);
            ((JTextField) TrainingProject.field(dialog, "nasDestPathTextField")).setText(mountPath);
            return null;
        });
    }

    /** The stored configuration of the job, once the events queued so far are done. */
    private Config stored(String jobName) throws Exception {
        // Returns null when no job has this name; a missing map entry for the folder throws
        // instead.
        return TrainingProject.onEdt(() -> {
            for (TrainingJob job : SingleInstance.getInstance().getTrainingJobMap().get(dir.toString())) {
                if (job.getConfiguration().getJobName().equals(jobName)) {
                    return job.getConfiguration().getConfig();
                }
            }
            return null;
        });
    }

    @Test
    void aClearedNasPathIsRemovedFromTheJob() throws Exception {
        TrainingProject p = new TrainingProject(dir, "");
        StandInCloud.loginRoma();
        p.perform(new EditTrainingConfigAction());
        EditTrainingConfigDialog dialog = TrainingProject.dialog();
        TrainingProject.fill(dialog, "nas-c", dir.resolve("train.py"));
        nas(dialog, "nas.example:/share", "/home/work/nas");
        TrainingProject.click(dialog, "buttonApply");
        // The first Apply stores the NAS address.
        assertEquals("nas.example:/share", stored("nas-c").getNasShareAddr());
        // Clearing both fields and applying again must remove the address, leaving null rather
        // than an empty string.
        nas(dialog, "", "");
        TrainingProject.click(dialog, "buttonApply");
        // Cancel after Apply closes the dialog and keeps what was applied.
        TrainingProject.click(dialog, "buttonCancel");
        assertNull(stored("nas-c").getNasShareAddr());
    }

    @Test
    void aJobWithoutNasShownAfterOneWithNasIsAppliedWithoutIt() throws Exception {
        TrainingProject p = new TrainingProject(dir, "");
        StandInCloud.loginRoma();
        p.perform(new EditTrainingConfigAction());
        EditTrainingConfigDialog dialog = TrainingProject.dialog();
        TrainingProject.fill(dialog, "nas-a", dir.resolve("train.py"));
        nas(dialog, "nas.example:/share", "/home/work/nas");
        TrainingProject.click(dialog, "buttonApply");
        // "+" starts a new configuration in the same dialog, which is then filled without NAS
        // fields.
        TrainingProject.click(dialog, "addJobLabel");
        TrainingProject.fill(dialog, "nas-b", dir.resolve("train.py"));
        nas(dialog, "", "");
        TrainingProject.click(dialog, "buttonApply");
        TrainingProject.click(dialog, "buttonCancel");

        // reopened: shows nas-a, then nas-b again, and applies nas-b
        p.perform(new EditTrainingConfigAction());
        EditTrainingConfigDialog again = TrainingProject.dialog();
        // Showing nas-a fills the NAS fields; switching to nas-b must clear them, so that Apply
        // does not copy nas-a's address into nas-b.
        TrainingProject.onEdt(() -> {
            JComboBox<?> name = TrainingProject.field(again, "jobNameComboBox");
            name.setSelectedItem("nas-a");
            name.setSelectedItem("nas-b");
            return null;
        });
        TrainingProject.click(again, "buttonApply");
        TrainingProject.click(again, "buttonCancel");
        assertNull(stored("nas-b").getNasShareAddr());
    }

    private static AnActionEvent event(TrainingProject p, String text) {
        Presentation presentation = new Presentation();
        presentation.setText(text);
        return AnActionEvent.createFromDataContext("ProjectViewPopup", presentation,
                DataContext.of(Map.of(CommonDataKeys.PROJECT, p.project)));
    }
}
