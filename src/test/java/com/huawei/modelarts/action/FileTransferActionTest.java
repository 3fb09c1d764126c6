/*
 * Each test logs in through StandInCloud, creates a project on its own temp folder and calls
 * FileTransferAction.startTransfer with an event whose presentation text chooses upload or
 * download. The transfer reports its progress in the project's event log console, and log() polls
 * that console for the line that ends a transfer. Results are checked on disk under the folder
 * named by the obs.data.dir property, where each bucket is a folder and each object key is a file
 * path. A Dialogs helper answers the overwrite question. One test opens the transfer dialog and
 * picks a folder with its file chooser on the event thread.
 */
package com.huawei.modelarts.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.modelarts.Dialogs;
import com.huawei.modelarts.StandInCloud;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.ui.FileTransferDialog;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "ModelArts Upload" / "ModelArts Download" from the project view, against the stand-in object store.
 */
class FileTransferActionTest {
    @TempDir
    Path dir;

    private Project project;

    @BeforeEach
    void setUp() throws Exception {
        StandInCloud.login();
        // Every test gets a new project on its own temp folder, and with it a fresh event log.
        project = new ProjectImpl("transfer", dir.toString());
    }

    private AnActionEvent event(String text) {
        Presentation presentation = new Presentation();
        presentation.setText(text);
        // The event carries only the project and the text; the tests pass the same call with the
        // two texts to pick the direction.
        return AnActionEvent.createFromDataContext("ProjectViewPopup", presentation,
                DataContext.of(Map.of(CommonDataKeys.PROJECT, project)));
    }

    /** Waits for the line that ends the transfer in "ModelArts Event Log" and returns the log. */
    private String log(String end) throws InterruptedException {
        ConsoleViewImpl view = (ConsoleViewImpl) SingleInstance.getInstance().getMAEventLogWindow(project).getView();
        // Up to 100 polls 100 ms apart, about 10 s; the text is returned even without the end
        // line, so the assertion that follows fails instead of hanging.
        for (int i = 0; i < 100 && !view.getText().contains(end); i++) {
            Thread.sleep(100);
        }
        return view.getText();
    }

    @Test
    void uploadsAFolderWithProgressLines() throws Exception {
        Files.writeString(Files.createDirectories(dir.resolve("data/sub")).resolve("a.txt"), "hello");
        FileTransferAction.startTransfer(event("ModelArts Upload"), "/ma-demo-bj4/up", dir.resolve("data").toString());
        assertTrue(log("Upload file to OBS success.").contains("uploading to /ma-demo-bj4/up/sub/a.txt : 100%"));
        // The object at bucket ma-demo-bj4, key up/sub/a.txt, is the file at that path under
        // obs.data.dir.
        assertEquals("hello", Files.readString(Path.of(System.getProperty("obs.data.dir"), "ma-demo-bj4/up/sub/a.txt")));
    }

    @Test
    void uploadsToABucketOnlyPathAtTheBucketRoot() throws Exception {
        Files.writeString(Files.createDirectories(dir.resolve("root")).resolve("top.txt"), "top");
        // A path that names only the bucket puts the files at its root, so top.txt becomes key
        // top.txt.
        FileTransferAction.startTransfer(event("ModelArts Upload"), "/ma-demo-bj4", dir.resolve("root").toString());
        assertTrue(log("Upload file to OBS").contains("uploading to /ma-demo-bj4/top.txt : 100%"));
        assertEquals("top", Files.readString(Path.of(System.getProperty("obs.data.dir"), "ma-demo-bj4/top.txt")));
    }

    @Test
    void uploadsALinkedFolderGivenWithATrailingSeparator() throws Exception {
        Path real = Files.createDirectories(dir.resolve("outside/sub"));
        Files.writeString(real.resolve("a.txt"), "a");
        Files.writeString(real.resolveSibling("x.txt"), "x");
        // The link points to a folder outside and is given with a trailing separator; both the
        // file directly under it and the one in sub must be uploaded, so the link is followed.
        Path link = Files.createSymbolicLink(dir.resolve("link"), dir.resolve("outside"));
        FileTransferAction.startTransfer(event("ModelArts Upload"), "/ma-demo-bj4/ln/", link + "/");
        String log = log("Upload file to OBS");
        assertTrue(log.contains("uploading to /ma-demo-bj4/ln/x.txt : 100%"));
        assertTrue(log.contains("uploading to /ma-demo-bj4/ln/sub/a.txt : 100%"));
    }

    @Test
    void downloadsAFolderAfterTheOverwriteQuestion() throws Exception {
        // The object and the local file share the relative path sub/a.txt, with contents "new" and
        // "old", so the download meets an existing file and asks before overwriting.
        Path stored = Files.createDirectories(Path.of(System.getProperty("obs.data.dir"), "ma-demo-bj4/down/sub"));
        Files.writeString(stored.resolve("a.txt"), "new");
        Path target = Files.createDirectories(dir.resolve("local/sub"));
        Files.writeString(target.resolve("a.txt"), "old");
        try (Dialogs dialogs = new Dialogs(JOptionPane.YES_OPTION)) {
            FileTransferAction.startTransfer(event("ModelArts Download"), "/ma-demo-bj4/down/", dir.resolve("local").toString());
            // The download line names the key without the bucket, down/sub/a.txt.
            assertTrue(log("Download file from OBS success.").contains("downloading down/sub/a.txt : 100%"));
            assertTrue(dialogs.messages().get(0).contains("already exists in local path"));
        }
        // Yes allowed the overwrite, so the local file now holds the downloaded content.
        assertEquals("new", Files.readString(target.resolve("a.txt")));
    }

    @Test
    void theDownloadDialogsBrowseButtonChoosesAFolder() throws Exception {
        Files.createDirectories(dir.resolve("target"));
        // The action opens a modal dialog that blocks its caller, so it runs later on the event
        // thread while the test finds the window by polling.
        SwingUtilities.invokeLater(() -> new FileTransferAction().actionPerformed(event("ModelArts Download")));
        FileTransferDialog dialog = (FileTransferDialog) TrainingProject.window(w -> w instanceof FileTransferDialog);
        TextFieldWithBrowseButton local = (TextFieldWithBrowseButton) TrainingProject.field(dialog,
                "bootFilePathTextFieldWithBrowseButton");
        // The browse button also opens a modal chooser, so it is clicked later on the event thread
        // as well.
        SwingUtilities.invokeLater(() -> local.getButton().doClick());
        JDialog chooserDialog = (JDialog) TrainingProject.window(w -> w instanceof JDialog
                && ((JDialog) w).getContentPane().getComponentCount() > 0
                && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser);
        // invokeAndWait makes sure the selection is approved before the text field is read.
        SwingUtilities.invokeAndWait(() -> {
            JFileChooser chooser = (JFileChooser) chooserDialog.getContentPane().getComponent(0);
            chooser.setSelectedFile(dir.resolve("target").toFile());
            chooser.approveSelection();
        });
        // The text is read and the dialog disposed on the event thread, and the text comes back to
        // the test.
        String chosen = TrainingProject.onEdt(() -> {
            String text = local.getText();
            dialog.dispose();
            return text;
        });
        assertEquals(dir.resolve("target").toString(), chosen);
    }

    @Test
    void aMissingBucketOrObjectIsReported() throws Exception {
        // An upload to a bucket that does not exist is reported in the log instead of transferring
        // anything.
        FileTransferAction.startTransfer(event("ModelArts Upload"), "/no-such-bucket/x/", dir.toString());
        assertTrue(log("does not exist").contains("The bucket no-such-bucket does not exist."));
        // The log of the same project keeps the first report, so this wait uses its own end text.
        FileTransferAction.startTransfer(event("ModelArts Download"), "/ma-demo-bj4/no/such.txt", dir.toString());
        assertTrue(log("Please enter the correct file path.").contains("The OBS file /ma-demo-bj4/no/such.txt does not exist."));
    }
}
