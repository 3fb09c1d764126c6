/*
 * Runs TrainingJobDebugRunner with the debug executor on a project configured for a notebook, then
 * polls the V2 log console for up to 20 s until 'Training over' appears. The configuration helper
 * builds a run configuration from the type's first factory. It fills the configuration's data with
 * the notebook's SSH settings from XMLUtil and with fixed code, boot file and data paths. The
 * three cases cover a boot file run that gets a --data_url argument, a second getEditorsProvider
 * call that must not start another run, and a notebook that refuses the connection.
 */
package com.huawei.modelarts.config.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.modelarts.StandInCloud;
import com.huawei.modelarts.config.TrainingJobConfigurationType;
import com.huawei.modelarts.config.TrainingJobRunConfiguration;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.train.TrainingJobRunConfig;
import com.huawei.modelarts.util.XMLUtil;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebuggerManager;
import standin.host.Deployment;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Debug of a training run configuration: the training command runs the boot file on the notebook
 * over SSH, its output going to the "ModelArts V2 Log" console.
 */
class TrainingJobDebugRunnerTest {
    @Test
    void debugRunsTheBootFileOnTheNotebookIntoTheLog() throws Exception {
        Project project = StandInCloud.configuredProject("notebook-pytorch");
        Path code = Files.createDirectories(Paths.get(project.getBasePath(), "code"));
        // The script prints True only if its first argument starts with --data_url=, so the log
        // pattern checks that the data directory is passed.
        Files.writeString(code.resolve("train.py"), "import sys\nprint('epoch 1 loss 0.25', sys.argv[1].startswith('--data_url='))\n");
        // the host's deployment puts the project's files on the notebook before a run
        Deployment.upload(project);
        TrainingJobDebugRunner runner = new TrainingJobDebugRunner();
        runner.execute(new ExecutionEnvironment(DefaultDebugExecutor.getDebugExecutorInstance(), runner,
                configuration(project, "notebook-pytorch"), project));

        String text = waitForTrainingOver(project);
        // (?s) lets .* span lines; the training output must appear before 'Training over'.
        assertTrue(text.matches("(?s).*epoch 1 loss 0\\.25 True\n.*Training over.*"), text);
    }

    @Test
    void askingTheSessionForItsEditorsAgainStartsNoSecondTraining() throws Exception {
        Project project = StandInCloud.configuredProject("notebook-pytorch");
        TrainingJobDebugRunner runner = new TrainingJobDebugRunner();
        runner.execute(new ExecutionEnvironment(DefaultDebugExecutor.getDebugExecutorInstance(), runner,
                configuration(project, "notebook-pytorch"), project));
        // the platform asks the debug process for its editors provider whenever it needs one
        XDebuggerManager.getInstance(project).getDebugSessions()[0].getDebugProcess().getEditorsProvider();

        String text = waitForTrainingOver(project);
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is exactly
        // the number of occurrences, and exactly one is expected.
        assertEquals(1, text.split("start a training job", -1).length - 1, text);
    }

    @Test
    void debugOnAStoppedNotebookShowsWhyNothingRan() throws Exception {
        // The notebook-tf notebook does not accept the SSH connection, so the log must show
        // 'Connection refused' before the end marker.
        Project project = StandInCloud.configuredProject("notebook-tf");
        TrainingJobDebugRunner runner = new TrainingJobDebugRunner();
        runner.execute(new ExecutionEnvironment(DefaultDebugExecutor.getDebugExecutorInstance(), runner,
                configuration(project, "notebook-tf"), project));

        String text = waitForTrainingOver(project);
        assertTrue(text.matches("(?s).*Connection refused.*Training over.*"), text);
    }

    private static TrainingJobRunConfiguration configuration(Project project, String notebook) {
        ConfigurationFactory factory = new TrainingJobConfigurationType().getConfigurationFactories()[0];
        TrainingJobRunConfiguration configuration = (TrainingJobRunConfiguration) factory.createConfiguration("train",
                factory.createTemplateConfiguration(project));
        TrainingJobRunConfig data = new TrainingJobRunConfig();
        data.setSshName(notebook);
        // The SSH settings are looked up by the notebook name in the map XMLUtil returns.
        data.setSshConfigs(XMLUtil.getMaUserSSHConfigsList().get(notebook));
        data.setCodeDir("/home/ma-user/work/code");
        data.setBootFile("train.py");
        data.setDataDir("/home/ma-user/work/data");
        configuration.setTrainingJobConfigData(data);
        return configuration;
    }

    private static String waitForTrainingOver(Project project) throws InterruptedException {
        ConsoleViewImpl log = (ConsoleViewImpl) SingleInstance.getInstance().getMALogV2Window(project).getView();
        // Polls 200 times at 100 ms; on timeout it still returns whatever the console holds, and
        // the caller's assertion then shows that text.
        for (int i = 0; i < 200 && !log.getText().contains("Training over"); i++) {
            Thread.sleep(100);
        }
        return log.getText();
    }
}
