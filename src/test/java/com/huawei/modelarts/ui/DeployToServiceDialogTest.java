/*
 * Trains three jobs on StandInCloud with one small Python script, waits for them to end and opens
 * the explorer tool window on a temporary project, all once for the class. Each test then picks a
 * job by name in the explorer tree and presses OK in DeployToServiceDialog while Dialogs answers
 * message boxes. It checks the messages shown and the lines the deployment prints to the event
 * log. The job names fix the outcome: a successful version with config.json, a successful one
 * without it, and a failed one.
 */
package com.huawei.modelarts.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.modelarts.Dialogs;
import com.huawei.modelarts.StandInCloud;
import com.huawei.modelarts.instance.Credential;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.train.Config;
import com.huawei.modelarts.instance.train.Parameter;
import com.huawei.modelarts.instance.train.TrainingJob;
import com.huawei.modelarts.instance.train.TrainingJobConfiguration;
import com.huawei.modelarts.service.APIGService;
import com.huawei.modelarts.service.ObsService;
import com.huawei.modelarts.service.TrainingService;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * "Deploy to Service" on a training version of the explorer: the dialog's OK runs DeployModelTask
 * against the stand-in cloud.
 */
class DeployToServiceDialogTest {
    /**
     * The script writes customize_service.py under the model folder of its --train_url argument.
     * It adds config.json only when given --config=yes and exits with 0 only when given --fail=no.
     * For example, --config=no --fail=no gives a successful run with no config.json.
     */
    private static final String SCRIPT = "import os, sys\n"
            + "out = [a.split('=', 1)[1] for a in sys.argv if a.startswith('--train_url=')][0] + 'model/'\n"
            + "os.makedirs(out, exist_ok=True)\n"
            + "open(out + 'customize_service.py', 'w').write('# inference\\n')\n"
            + "if '--config=yes' in sys.argv:\n"
            + "    open(out + 'config.json', 'w').write('{\"model_type\": \"TensorFlow\"}')\n"
            + "sys.exit(0 if '--fail=no' in sys.argv else 1)\n";

    /**
     * Set once in trainAndOpenExplorer and shared by every test, so the explorer window and event
     * log are always looked up for this same project.
     */
    private static Project project;

    @BeforeAll
    static void trainAndOpenExplorer() throws Exception {
        Credential credential = StandInCloud.login();
        ObsService.getObsClient(credential).putObject("ma-demo-bj4", "deploy/train.py",
                new ByteArrayInputStream(SCRIPT.getBytes(StandardCharsets.UTF_8)));
        long[] jobs = {train("deploy-ok", "yes", "no"), train("deploy-noconfig", "no", "no"),
            train("deploy-failed", "yes", "yes")};
        // Each job's first version is polled until its status is 10 or higher, at most 300 times
        // 200 ms, about a minute. After that the tests run whatever the status.
        for (long job : jobs) {
            for (int i = 0; i < 300 && TrainingService.getTrainJobVersionList(job).get(0).getStatus() < 10; i++) {
                Thread.sleep(200);
            }
        }
        project = new ProjectImpl("deploy", Files.createTempDirectory("deploy").toString());
        // Built on the event thread. Later steps reach the resulting explorer through
        // SingleInstance.getExplorerWindow(project).
        SwingUtilities.invokeAndWait(() -> new ExplorerToolWindowFactory().createToolWindowContent(project,
                ToolWindowManager.getInstance(project).registerToolWindow("ModelArts Explorer", false,
                        ToolWindowAnchor.LEFT)));
    }

    /**
     * Creates a job that runs the uploaded script with its config and fail parameters and writes
     * to a folder named after the job. It returns the job id parsed from the create call's
     * message.
     */
    private static long train(String name, String config, String fail) throws Exception {
        Config c = new Config();
        c.setEngineId(1);
        c.setSpecId(2);
        c.setWorkerServerNum(1);
        c.setCustomBootCommand("");
        c.setBootFilePathOnObs("/ma-demo-bj4/deploy/train.py");
        c.setDataDirOnObs("/ma-demo-bj4/deploy/");
        c.setTrainOutputDirOnObs("/ma-demo-bj4/deploy/" + name + "/");
        c.setTrainOutputLogDirOnObs("/ma-demo-bj4/deploy/" + name + "-log/");
        // The script reads these labels as its --config= and --fail= arguments, which decide
        // whether config.json is written and whether the run fails.
        c.setParameterList(List.of(parameter("config", config), parameter("fail", fail)));
        TrainingJobConfiguration configuration = new TrainingJobConfiguration();
        configuration.setJobName(name);
        configuration.setConfig(c);
        TrainingJob job = new TrainingJob();
        job.setConfiguration(configuration);
        return Long.parseLong(TrainingService.getJobID(
                APIGService.createTrainJob(SingleInstance.getInstance().getCredential(), job).getMessage()));
    }

    private static Parameter parameter(String label, String value) {
        Parameter p = new Parameter();
        p.setLabel(label);
        p.setValue(value);
        return p;
    }

    /**
     * Selects the job's first version in the explorer, opens the dialog as the popup does and
     * presses OK; gives the dialogs' messages.
     */
    private static List<String> deploy(String jobName) throws Exception {
        try (Dialogs dialogs = new Dialogs(JOptionPane.OK_OPTION)) {
            SwingUtilities.invokeAndWait(() -> {
                ExplorerToolWindow explorer = SingleInstance.getInstance().getExplorerWindow(project);
                DefaultMutableTreeNode root = (DefaultMutableTreeNode) explorer.getTrainingJobsTree().getModel().getRoot();
                // There is no break, so if several jobs share the name, the last one ends up
                // selected. If none matches, nothing is selected and the dialog falls back to its
                // own choice, as the no-selection test shows.
                for (int i = 0; i < root.getChildCount(); i++) {
                    DefaultMutableTreeNode job = (DefaultMutableTreeNode) root.getChildAt(i);
                    if (job.toString().equals(jobName)) {
                        explorer.getTrainingJobsTree().expandPath(new TreePath(job.getPath()));
                        // Child 0 is the job's first version, the one trainAndOpenExplorer waited
                        // on.
                        explorer.getTrainingJobsTree().setSelectionPath(
                                new TreePath(((DefaultMutableTreeNode) job.getChildAt(0)).getPath()));
                    }
                }
                DeployToServiceDialog dialog = new DeployToServiceDialog(project);
                // Clicking the root pane's default button presses OK inside the invokeAndWait, so
                // its message boxes come up before messages() is read.
                dialog.getRootPane().getDefaultButton().doClick();
            });
            return dialogs.messages();
        }
    }

    /**
     * Waits until the deployment task has printed the last line and ended, then checks the event
     * log holds every line.
     */
    private static void assertLogged(String... lines) throws Exception {
        ConsoleViewImpl view = (ConsoleViewImpl) SingleInstance.getInstance().getMAEventLogWindow(project).getView();
        // Waiting on isDeploying alone could pass before the task has even begun, so the last
        // expected line must also be present. The wait is capped at 300 times 200 ms, after which
        // the assertions report the whole console text.
        for (int i = 0; i < 300 && (!view.getText().contains(lines[lines.length - 1])
                || SingleInstance.getInstance().isDeploying(project)); i++) {
            Thread.sleep(200);
        }
        for (String line : lines) {
            assertTrue(view.getText().contains(line), view.getText());
        }
    }

    @Test
    void deploysASuccessfulVersionAndPrintsTheAddress() throws Exception {
        // An empty list means OK raised no message box. The deployment runs on after the dialog
        // and is checked through the log.
        assertEquals(List.of(), deploy("deploy-ok"));
        assertLogged("Publish model success.", "Address : https://",
                "Deploy service finished, service status is running");
    }

    @Test
    void withNothingSelectedTheFirstJobComesWithAVersionAndItsModelPath() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ExplorerToolWindow explorer = SingleInstance.getInstance().getExplorerWindow(project);
            // With nothing selected, the dialog must fill both combo boxes itself. The test checks
            // that it picks a job and version the explorer knows and fills in a model path.
            explorer.clearSelection();
            DeployToServiceDialog dialog = new DeployToServiceDialog(project);
            try {
                String job = (String) ((JComboBox<?>) EditCredentialDialogTest.field(dialog, "trainingJobComboBox"))
                        .getSelectedItem();
                String version = (String) ((JComboBox<?>) EditCredentialDialogTest.field(dialog,
                        "trainingJobVersionComboBox")).getSelectedItem();
                assertNotNull(explorer.getJobSelectedVersion(job, version), job + " " + version);
                assertFalse(((JTextField) EditCredentialDialogTest.field(dialog, "modelPathOnObsTextFiled")).getText()
                        .isEmpty());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            } finally {
                dialog.dispose();
            }
        });
    }

    @Test
    void refusesAVersionThatDidNotSucceed() throws Exception {
        // deploy-failed ran with --fail=yes, so its version did not succeed and the dialog refuses
        // it with a message box.
        assertEquals(List.of("Only successful train job version can be deployed as service."), deploy("deploy-failed"));
    }

    @Test
    void missingConfigIsReported() throws Exception {
        // This version succeeded, so OK shows no message. The missing config.json is reported only
        // by the deployment, in the event log.
        assertEquals(List.of(), deploy("deploy-noconfig"));
        assertLogged("Please make sure config.json is in your model directory.");
    }
}
