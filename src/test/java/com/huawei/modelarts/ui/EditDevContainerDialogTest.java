/*
 * Opens EditDevContainerDialog for a new project on a temporary folder, selects the
 * notebook-pytorch row, sets its key file and presses a button, all on the event thread through
 * press. One test presses OK and reads the SSH and deployment files written to the IDE options
 * folder and to the project's .idea folder. The other presses the test button and, by counting
 * session threads, checks that no SSH session stays open afterwards.
 */
package com.huawei.modelarts.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.modelarts.Dialogs;
import com.huawei.modelarts.StandInCloud;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The dev container dialog's OK on the stand-in's running notebook writes the notebook's SSH and
 * deployment configuration.
 */
class EditDevContainerDialogTest {
    @Test
    void okConfiguresTheSelectedNotebook() throws Exception {
        Path base = Files.createTempDirectory("devcontainer");
        String key = Paths.get(System.getProperty("standin.dir"), "keys", "notebook-pytorch.pem").toString();
        try (Dialogs dialogs = new Dialogs(JOptionPane.OK_OPTION)) {
            press(base, key, "buttonOK");
            // An empty list means OK raised no message box.
            assertEquals("[]", dialogs.messages().toString());
        }
        String sshConfigs = Files.readString(Paths.get(PathManager.getOptionsPath(), "sshConfigs.xml"));
        // The SSH entry must carry the notebook's name and the same key path that was typed into
        // the dialog.
        assertTrue(sshConfigs.contains("customName=\"notebook-pytorch\"") && sshConfigs.contains(key), sshConfigs);
        String deployment = Files.readString(base.resolve(".idea/deployment.xml"));
        assertTrue(deployment.contains("notebook-pytorch") && deployment.contains("/home/ma-user/work"), deployment);
    }

    @Test
    void testConnectionLeavesNoSshSessionOpen() throws Exception {
        String key = Paths.get(System.getProperty("standin.dir"), "keys", "notebook-pytorch.pem").toString();
        // Counted before pressing, so SSH threads left by other tests are not charged to this one.
        long before = sshSessionThreads();
        try (Dialogs dialogs = new Dialogs(JOptionPane.OK_OPTION)) {
            press(Files.createTempDirectory("devcontainer"), key, "testButton");
            assertEquals("[Connect Success!]", dialogs.messages().toString());
        }
        // Closing can lag behind the message box, so the count gets up to 50 rounds of 100 ms to
        // return to its earlier value.
        for (int i = 0; i < 50 && sshSessionThreads() > before; i++) {
            Thread.sleep(100);
        }
        assertEquals(before, sshSessionThreads());
    }

    /** Each open SSH session has its own reading thread. */
    private static long sshSessionThreads() {
        // Threads are matched by the Connect thread name prefix, so any session in the JVM counts,
        // not just this dialog's.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Connect thread"))
                .count();
    }

    /** Opens the dialog on a new project, selects the running notebook, sets its key and presses the button. */
    private static void press(Path base, String key, String button) throws Exception {
        // press logs in each time, so the dialog opens under a valid credential whatever ran
        // before.
        StandInCloud.login();
        // The .idea folder must exist, since okConfiguresTheSelectedNotebook reads the deployment
        // file from it.
        Files.createDirectories(base.resolve(".idea"));
        ProjectImpl project = new ProjectImpl("devcontainer", base.toString());
        SwingUtilities.invokeAndWait(() -> {
            try {
                // The dialog is built from an action event whose data context holds only the
                // project.
                EditDevContainerDialog dialog = new EditDevContainerDialog(AnActionEvent.createFromDataContext(
                        "MainMenu", new Presentation(), DataContext.of(Map.of(CommonDataKeys.PROJECT, project))));
                JTable table = (JTable) EditCredentialDialogTest.field(dialog, "devContainerTable");
                // Every row whose first column is notebook-pytorch is selected. If none matches,
                // the button is pressed with no row selected.
                for (int row = 0; row < table.getRowCount(); row++) {
                    if ("notebook-pytorch".equals(table.getValueAt(row, 0))) {
                        table.setRowSelectionInterval(row, row);
                    }
                }
                ((TextFieldWithBrowseButton) EditCredentialDialogTest.field(dialog, "keyFileTextField"))
                        .setText(key);
                ((JButton) EditCredentialDialogTest.field(dialog, button)).doClick();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
