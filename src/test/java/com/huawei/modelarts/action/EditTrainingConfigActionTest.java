/*
 * Drives the edit-configuration dialog through the TrainingProject helpers: it performs the
 * action, fetches the dialog, fills fields and clicks buttons by field name, then checks the
 * configurations kept in SingleInstance's training job map under the temp folder path. The first
 * test applies one configuration, reopens the dialog, adds a second one and removes the first
 * after a confirmation that Dialogs answers with Yes. It then saves the settings and reads the job
 * back through a TrainingJobStore service, keyed by the encoded project id. The second test shows
 * that running parameters not written as key=value pairs are refused with a message, and that
 * nothing is stored.
 */
package com.huawei.modelarts.action;

import static com.huawei.modelarts.action.TrainingProject.field;
import static com.huawei.modelarts.action.TrainingProject.onEdt;
import static com.huawei.modelarts.action.TrainingProject.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.modelarts.Dialogs;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.train.Config;
import com.huawei.modelarts.instance.train.TrainingJob;
import com.huawei.modelarts.instance.train.TrainingJobStore;
import com.huawei.modelarts.service.EncodeService;
import com.huawei.modelarts.ui.EditTrainingConfigDialog;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;

import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Edit Training Job Configuration": the catalogues, Apply, add and remove, and the stored
 * configurations after a restart; a refused field.
 */
class EditTrainingConfigActionTest {
    @TempDir
    Path dir;

    /**
     * Null until a configuration has been applied for this folder; the refusal test asserts
     * exactly that.
     */
    private List<TrainingJob> stored() {
        return SingleInstance.getInstance().getTrainingJobMap().get(dir.toString());
    }

    @Test
    void applyAddAndRemoveKeepTheConfigurationsAcrossARestart() throws Exception {
        TrainingProject p = new TrainingProject(dir, "print('hi')\n");
        p.perform(new EditTrainingConfigAction());
        EditTrainingConfigDialog dialog = TrainingProject.dialog();
        TrainingProject.fill(dialog, "config-a", dir.resolve("train.py"));
        // The pool entry is expected to be shown with its GPU and CPU sizes after the pool name.
        assertEquals("Dedicated Resource Pool:  pool-gpu-demo GPU:8*V100 CPU:72U512GiB",
                TrainingProject.choose(dialog, "TensorFlow", "Dedicated Resource Pool:  pool-gpu-demo"));
        TrainingProject.click(dialog, "buttonApply");
        // Apply must have stored the configuration before Cancel closes the dialog.
        waitFor(this::stored, 10);
        TrainingProject.click(dialog, "buttonCancel");

        // Reopened with a stored configuration, "+" adds another and "-" removes the selected one.
        p.perform(new EditTrainingConfigAction());
        EditTrainingConfigDialog again = TrainingProject.dialog();
        TrainingProject.click(again, "addJobLabel");
        onEdt(() -> {
            // After "+", the name box must be editable so that a new name can be typed in.
            JComboBox<?> name = field(again, "jobNameComboBox");
            assertTrue(name.isEditable());
            name.setSelectedItem("config-b");
            return null;
        });
        TrainingProject.click(again, "buttonApply");
        // config-a and config-b are both kept now.
        waitFor(() -> stored().size() == 2, 10);
        // Removing asks for confirmation; Yes lets the removal go on.
        try (Dialogs dialogs = new Dialogs(JOptionPane.YES_OPTION)) {
            onEdt(() -> {
                ((JComboBox<?>) field(again, "jobNameComboBox")).setSelectedItem("config-a");
                return null;
            });
            TrainingProject.click(again, "removeJobConfigLabel");
            waitFor(() -> stored().size() == 1, 10);
            assertEquals("[Delete training job configuration\"config-a\" ?]", dialogs.messages().toString());
        }
        TrainingProject.click(again, "buttonCancel");

        // The job is read back after the save from a newly created Application's store, keyed by
        // the encoded project id and then the folder, as a restart would see it.
        ApplicationManager.getApplication().saveSettings();
        TrainingJob job = new Application().getService(TrainingJobStore.class).getTrainingJobMap()
                .get(EncodeService.getEncodeKey(SingleInstance.getInstance().getCredential().getProjectId()))
                .get(dir.toString()).get(0);
        Config config = job.getConfiguration().getConfig();
        // Only config-b is left, carrying the engine, version and pool id chosen for config-a and
        // the same boot file.
        assertEquals("config-b TensorFlow TF-1.13.1-python3.6 pool-6f2e1a9b " + dir.resolve("train.py"), job.getConfiguration().getJobName()
                + " " + config.getEngineName() + " " + config.getEngineVersion() + " " + config.getPoolId() + " " + config.getBootFilePathLocal());
    }

    @Test
    void malformedRunningParametersAreRefusedAndNothingIsStored() throws Exception {
        TrainingProject p = new TrainingProject(dir, "print('hi')\n");
        p.perform(new EditTrainingConfigAction());
        EditTrainingConfigDialog dialog = TrainingProject.dialog();
        TrainingProject.fill(dialog, "config-c", dir.resolve("train.py"));
        try (Dialogs dialogs = new Dialogs(JOptionPane.OK_OPTION)) {
            onEdt(() -> {
                ((JTextArea) field(dialog, "runningParametersTextArea")).setText("epochs 3");
                return null;
            });
            TrainingProject.click(dialog, "buttonApply");
            // Waits until the refusal message has been shown and answered.
            waitFor(() -> !dialogs.messages().isEmpty(), 10);
            assertEquals("[Running Parameters must in the format key1=value1;key2=value2 etc.]", dialogs.messages().toString());
        }
        TrainingProject.click(dialog, "buttonCancel");
        // The only Apply was refused, so the map has no entry for this folder.
        assertNull(stored());
    }
}
