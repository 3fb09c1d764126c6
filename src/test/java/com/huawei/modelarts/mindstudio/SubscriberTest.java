/*
 * Publishes the host's deploy and tf-test topics on a project's message bus after
 * StartupActivityImpl has run for that project, and reads the results from one shared console.
 * tfTest puts an empty operator file into the object-store folder and a boot file into the
 * project. It then fills a TestMsgContext whose code, boot file and data paths all sit under the
 * project's data path. waitFor polls the console for up to 60 s. The cases cover a deploy upload,
 * a tf test's output, its stop with the refusal of a second start while it runs, a stop with
 * nothing running, and a start after one that threw.
 */
package com.huawei.modelarts.mindstudio;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mindstudio.ascend.util.message.MsgContext;
import com.huawei.mindstudio.ascend.util.message.TestMsgContext;
import com.huawei.mindstudio.ascend.util.message.deploy.ModelArtsDeployStartNotifier;
import com.huawei.mindstudio.ascend.util.message.deploy.ModelArtsDeployStopNotifier;
import com.huawei.mindstudio.ascend.util.message.test.tf.ModelArtsTFStartNotifier;
import com.huawei.mindstudio.ascend.util.message.test.tf.ModelArtsTFStopNotifier;
import com.huawei.modelarts.StandInCloud;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.util.messages.MessageBus;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The MindStudio host's topics, published on the project's message bus as that host does.
 */
class SubscriberTest {
    @TempDir
    Path dir;

    private Project project;

    private MessageBus bus;

    /**
     * There is one console per test instance, and it is handed to every context, so all messages
     * of a test land in the text that waitFor reads.
     */
    private final ConsoleViewImpl console = new ConsoleViewImpl(null, true);

    @BeforeEach
    void setUp() throws Exception {
        StandInCloud.login();
        project = new ProjectImpl(dir.getFileName().toString(), dir.toString());
        // The startup activity runs for the project before anything is published, so the topics
        // have their listeners in place.
        new StartupActivityImpl().runActivity(project);
        bus = project.getMessageBus();
    }

    /** A tf test of the operator in the object store, running the given boot file on the stand-in. */
    private TestMsgContext tfTest(String bootFile) throws Exception {
        Path obs = Path.of(System.getProperty("obs.data.dir"), "ma-demo-bj4");
        // The operator file only has to exist; createNewFile leaves an existing file unchanged.
        Files.createDirectories(obs.resolve("op")).resolve("add.py").toFile().createNewFile();
        Files.writeString(dir.resolve("train.py"), bootFile);
        TestMsgContext context = new TestMsgContext();
        context.setConsoleView(console);
        context.setOpName("add");
        context.setObsOpPath("/ma-demo-bj4/op/add.py");
        context.setObsDataPath("/ma-demo-bj4/" + project.getName() + "/");
        // Maps the object-store key of the boot file to the local file to upload.
        context.setUploadFileMap(Map.of(context.getObsDataPath() + "code/train.py", dir.resolve("train.py").toString()));
        context.setEngineID(6);
        context.setSpecID(5);
        context.setCodeDirPath(context.getObsDataPath() + "code/");
        context.setStartUpFilePath(context.getObsDataPath() + "code/train.py");
        context.setDataDirPath(context.getObsDataPath() + "code/");
        // The boot scripts print sys.argv[-1], so 'epochs=2' is expected back as --epochs=2.
        context.setParams("epochs=2");
        return context;
    }

    private String waitFor(String text) throws InterruptedException {
        // Polls 600 times at 100 ms; the text is returned even when the wanted text is missing, so
        // callers assert on it.
        for (int i = 0; i < 600 && !console.getText().contains(text); i++) {
            Thread.sleep(100);
        }
        return console.getText();
    }

    @Test
    void deployStartUploadsTheOperator() throws Exception {
        Files.writeString(dir.resolve("op.py"), "op");
        TestMsgContext context = new TestMsgContext();
        context.setConsoleView(console);
        context.setObsOpPath("/ma-demo-bj4/deploy/");
        context.setUploadFileMap(Map.of("/ma-demo-bj4/deploy/op.py", dir.resolve("op.py").toString()));
        bus.syncPublisher(ModelArtsDeployStartNotifier.DEPLOY_START_TOPIC).deployStart(context);
        assertTrue(waitFor("Deploy operator success.").contains("Deploy operator success."), console.getText());
        // The upload must land as a file under obs.data.dir at the same key as in the upload map.
        assertTrue(Files.isRegularFile(Path.of(System.getProperty("obs.data.dir"), "ma-demo-bj4/deploy/op.py")));
    }

    @Test
    void tfTestStartRunsTheJobAndPrintsItsLog() throws Exception {
        TestMsgContext context = tfTest("import sys\nprint('tf test of', sys.argv[-1])\n");
        bus.syncPublisher(ModelArtsTFStartNotifier.TF_START_TOPIC).tfTestStart(context);
        String log = waitFor("The tf test on ModelArts is");
        assertTrue(log.contains("tf test of --epochs=2"), log);
        assertTrue(log.contains("The tf test on ModelArts is finished."), log);
    }

    @Test
    void stopEndsTheRunAndASecondStartIsRefused() throws Exception {
        TestMsgContext context = tfTest("import time\nprint('tf test sleeping', flush=True)\ntime.sleep(120)\n");
        // syncPublisher blocks until the listener returns, and the sleeping job keeps that
        // listener busy, so the start runs on its own thread.
        Thread run = new Thread(() -> bus.syncPublisher(ModelArtsTFStartNotifier.TF_START_TOPIC).tfTestStart(context));
        run.start();
        waitFor("tf test sleeping");
        // A deploy published while the tf test runs must be refused with the one-at-a-time
        // message.
        bus.syncPublisher(ModelArtsDeployStartNotifier.DEPLOY_START_TOPIC).deployStart(context);
        assertTrue(waitFor("Only one progress").contains("Only one progress in ModelArts can be running at the same time."));
        MsgContext stop = new MsgContext();
        stop.setConsoleView(console);
        bus.syncPublisher(ModelArtsTFStopNotifier.TF_STOP_TOPIC).tfTestStop(stop);
        // Waits up to 60 s for the publishing thread to return after the stop.
        run.join(60000);
        assertTrue(waitFor("The tf test on ModelArts is").contains("The tf test on ModelArts is stopped."), console.getText());
    }

    @Test
    void tfTestStartWithoutADataPathRunsTheJob() throws Exception {
        TestMsgContext context = tfTest("import sys\nprint('tf test of', sys.argv[-1])\n");
        // Only the context's data path is emptied; the upload map and the code and boot paths keep
        // the values tfTest built from it.
        context.setObsDataPath("");
        bus.syncPublisher(ModelArtsTFStartNotifier.TF_START_TOPIC).tfTestStart(context);
        String log = waitFor("The tf test on ModelArts is");
        assertTrue(log.contains("tf test of --epochs=2"), log);
    }

    @Test
    void aStopWithNothingRunningIsIgnored() {
        MsgContext stop = new MsgContext();
        stop.setConsoleView(console);
        // Both stop topics are published with no run started, and neither may throw.
        assertDoesNotThrow(() -> bus.syncPublisher(ModelArtsTFStopNotifier.TF_STOP_TOPIC).tfTestStop(stop));
        assertDoesNotThrow(() -> bus.syncPublisher(ModelArtsDeployStopNotifier.DEPLOY_STOP_TOPIC).deployStop(stop));
    }

    @Test
    void aStartThatFailsWithAnExceptionDoesNotRefuseTheNextStart() throws Exception {
        Files.writeString(dir.resolve("op.py"), "op");
        TestMsgContext context = new TestMsgContext();
        context.setConsoleView(console);
        context.setUploadFileMap(Map.of("/ma-demo-bj4/deploy/op.py", dir.resolve("op.py").toString()));
        try {
            // no operator path: the upload can not be built, and the host reports the failed start
            bus.syncPublisher(ModelArtsDeployStartNotifier.DEPLOY_START_TOPIC).deployStart(context);
        } catch (RuntimeException e) {
            // expected
        }
        // The same context, now complete, must be accepted, so the failed start may not leave a
        // run marked as busy.
        context.setObsOpPath("/ma-demo-bj4/deploy/");
        bus.syncPublisher(ModelArtsDeployStartNotifier.DEPLOY_START_TOPIC).deployStart(context);
        assertTrue(waitFor("Deploy operator success.").contains("Deploy operator success."), console.getText());
    }
}
