/*
 * Creates two training jobs through the API gateway, one whose boot command is "true" and a later
 * one whose command is "false", then opens the explorer tool window in a visible frame and drives
 * its job tree on the Swing event thread. It checks the newest-first order, each job's first
 * version and status icon, and that a double-click on a version opens its detail tab. It also
 * checks that typing a name filters the tree and that a right-click on a job shows the deploy
 * popup. The frame is disposed in a finally block whether the checks pass or not.
 */
package com.huawei.modelarts.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.modelarts.StandInCloud;
import com.huawei.modelarts.instance.ResponseMessage;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.explorer.JobVersionInfo;
import com.huawei.modelarts.instance.train.Config;
import com.huawei.modelarts.instance.train.TrainingJob;
import com.huawei.modelarts.instance.train.TrainingJobConfiguration;
import com.huawei.modelarts.service.APIGService;
import com.huawei.modelarts.service.ResourceService;
import com.huawei.modelarts.service.TrainingService;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * The explorer tool window on the account's training jobs, used with the mouse and keyboard.
 */
class ExplorerToolWindowTest {
    /**
     * Creates the job and returns its id once the first version's status is 10 or more, polling up
     * to 100 times at 100 ms (about ten seconds). After the last try it returns the id anyway, so
     * a slow job shows up as a failed assertion later rather than here.
     */
    private static long create(String name, String command) throws Exception {
        Config config = new Config();
        config.setSpecId(2);
        config.setWorkerServerNum(1);
        config.setCustomImagePath("swr.example/explorer/train:1");
        config.setCustomBootCommand(command);
        config.setDataDirOnObs("/ma-demo-bj4/explorer/");
        // Each job gets its own output directory, named after the job, so the two jobs never write
        // to the same place.
        config.setTrainOutputDirOnObs("/ma-demo-bj4/explorer/" + name + "/");
        TrainingJobConfiguration configuration = new TrainingJobConfiguration();
        configuration.setJobName(name);
        configuration.setConfig(config);
        TrainingJob job = new TrainingJob();
        job.setConfiguration(configuration);
        ResponseMessage created = APIGService.createTrainJob(SingleInstance.getInstance().getCredential(), job);
        // The id comes back as text inside the response message; TrainingService.getJobID extracts
        // it, and Long.parseLong throws if it is not a number.
        long id = Long.parseLong(TrainingService.getJobID(created.getMessage()));
        for (int i = 0; i < 100 && TrainingService.getTrainJobVersionList(id).get(0).getStatus() < 10; i++) {
            Thread.sleep(100);
        }
        return id;
    }

    /**
     * Looks only at the root's direct children and compares their toString with the name; gives
     * null when none matches, so callers fail with a NullPointerException on a missing job.
     */
    private static DefaultMutableTreeNode job(JTree tree, String name) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).toString().equals(name)) {
                return (DefaultMutableTreeNode) root.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Names of the top-level job nodes in the order the tree shows them.
     */
    private static List<String> jobs(JTree tree) {
        List<String> names = new ArrayList<>();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            names.add(root.getChildAt(i).toString());
        }
        return names;
    }

    /**
     * Selects the node and clicks it with the button, as a mouse would.
     */
    private static void click(JTree tree, DefaultMutableTreeNode node, int id, int button, int count) {
        TreePath path = new TreePath(node.getPath());
        tree.setSelectionPath(path);
        // JTree.getPathBounds gives null when the path is hidden, so the node's row must be
        // visible. The event lands 2 pixels inside the row's top-left corner.
        Rectangle bounds = tree.getPathBounds(path);
        // Only a BUTTON3 event carries BUTTON3_DOWN_MASK and has popupTrigger set. For example,
        // (MOUSE_PRESSED, BUTTON3, 1) asks for a context menu, while (MOUSE_CLICKED, BUTTON1, 2)
        // is a plain double-click with no modifiers.
        tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(),
                button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : 0, bounds.x + 2, bounds.y + 2, count,
                button == MouseEvent.BUTTON3, button));
    }

    @Test
    void listsJobsNewestFirstWithVersionsDetailsFilterAndDeploy() throws Exception {
        StandInCloud.login();
        ResourceService.init();
        // The current time in base 36 makes the job names unique per run, so the test finds its
        // own jobs among any others the account already has.
        String tag = "explorer-" + Long.toString(System.currentTimeMillis(), 36);
        create(tag + "-ok", "true");
        // Created after the "-ok" job, so it is the newer one; the assertion on the order below
        // relies on this.
        create(tag + "-fails", "false");
        ProjectImpl project = new ProjectImpl("explorer", Files.createTempDirectory("explorer").toString());
        JFrame frame = new JFrame("explorer");
        // The tool window and frame are built on the event thread with invokeAndWait, so the tree
        // exists before it is read.
        SwingUtilities.invokeAndWait(() -> {
            new ExplorerToolWindowFactory().createToolWindowContent(project, ToolWindowManager.getInstance(project)
                    .registerToolWindow("ModelArts Explorer", false, ToolWindowAnchor.LEFT));
            frame.add(SingleInstance.getInstance().getExplorerWindow(project).getContent());
            frame.setSize(400, 400);
            frame.setVisible(true);
        });
        JTree tree = SingleInstance.getInstance().getExplorerWindow(project).getTrainingJobsTree();
        try {
            // All tree work and assertions run on the event thread. An assertion error thrown here
            // comes back from invokeAndWait wrapped in an InvocationTargetException and still
            // fails the test.
            SwingUtilities.invokeAndWait(() -> {
                List<String> jobs = jobs(tree);
                int newer = jobs.indexOf(tag + "-fails");
                assertTrue(newer >= 0 && newer < jobs.indexOf(tag + "-ok"), jobs.toString());

                String[][] icons = {{"-ok", "/icons/testPassed.svg"}, {"-fails", "/icons/testError.svg"}};
                for (String[] expected : icons) {
                    DefaultMutableTreeNode job = job(tree, tag + expected[0]);
                    // Expanding makes the version row visible; the later click on it needs row
                    // bounds.
                    tree.expandPath(new TreePath(job.getPath()));
                    DefaultMutableTreeNode version = (DefaultMutableTreeNode) job.getChildAt(0);
                    assertEquals("V0001", ((JobVersionInfo) version.getUserObject()).getVersionName());
                    // Renders the version as an unselected, collapsed leaf in row 0 without focus.
                    // The icon's description is its resource path, so the status icon can be
                    // compared as text.
                    JLabel rendered = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, version,
                            false, false, true, 0, false);
                    assertEquals(expected[1], ((ImageIcon) rendered.getIcon()).getDescription());
                }

                click(tree, (DefaultMutableTreeNode) job(tree, tag + "-fails").getChildAt(0), MouseEvent.MOUSE_CLICKED,
                        MouseEvent.BUTTON1, 2);
                // The detail tab is read right after the dispatched double-click, without waiting,
                // so the tab must be opened and selected synchronously. Its title is "job name |
                // version name".
                Content detail = ToolWindowManager.getInstance(project).getToolWindow("ModelArts Training Job")
                        .getContentManager().getSelectedContent();
                assertEquals(tag + "-fails | V0001", detail.getDisplayName());

                // Each character goes to the tree as a KEY_TYPED event with VK_UNDEFINED, as
                // typing would; once the whole name is typed, only the matching job remains.
                for (char c : (tag + "-ok").toCharArray()) {
                    tree.dispatchEvent(new KeyEvent(tree, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                            KeyEvent.VK_UNDEFINED, c));
                }
                assertEquals(List.of(tag + "-ok"), jobs(tree));

                // Pressed rather than clicked, with the popup trigger set; the "-ok" node is still
                // present after the filter.
                click(tree, job(tree, tag + "-ok"), MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 1);
                try {
                    // The private field popMenu is read through EditCredentialDialogTest's
                    // reflective helper. The popup is hidden afterwards so it does not outlive the
                    // test.
                    JPopupMenu popup = (JPopupMenu) EditCredentialDialogTest.field(
                            SingleInstance.getInstance().getExplorerWindow(project), "popMenu");
                    assertTrue(popup.isVisible());
                    assertEquals("Deploy to Service", ((JMenuItem) popup.getComponent(0)).getText());
                    popup.setVisible(false);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }
}
