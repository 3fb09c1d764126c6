/*
 * Uses a project configured for notebook-tf by StandInCloud.configuredProject, adds the two remote
 * status widgets to its status bar and drives RemoteGroup. choose() reopens the menu until the
 * group's statusMap holds the expected status for the notebook id, then runs that notebook's
 * entry. Progress is watched through the text widget's selected value and the icon widget's path,
 * polled by waitFor. The tests cover connecting and then stopping with Dialogs answering Yes,
 * choosing the notebook before the login has finished, and a start that fails because the
 * notebook's SSH port is taken.
 */
package com.huawei.modelarts.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.modelarts.Dialogs;
import com.huawei.modelarts.StandInCloud;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.service.DevConatinerService;
import com.huawei.modelarts.util.ConfigUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.WindowManager;

import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.JOptionPane;

/**
 * The Remote menu on a configured notebook that is stopped: choosing it starts and connects it,
 * choosing it again stops it, with the status-bar widgets following.
 */
class RemoteGroupTest {
    private static final String NAME = "notebook-tf";

    @Test
    void choosingAStoppedNotebookConnectsItAndChoosingItAgainStopsIt() throws Exception {
        Project project = StandInCloud.configuredProject(NAME);
        // The notebook's id is looked up by name, because statusMap and the SSH queries are keyed
        // by id.
        String id = DevConatinerService.getDevContainerList().stream().filter(d -> NAME.equals(d.getName()))
                .findFirst().orElseThrow().getId();
        StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);
        statusBar.addWidget(new RemoteStatusFactory().getWidget(project));
        statusBar.addWidget(new RemoteStatusIconFactory().getWidget(project));
        // The factories' widgets are found under these ids, and their presentations are read as
        // the state changes.
        RemoteTextPresentation text = ((RemoteWidget) statusBar.getWidget("WidgetTextID")).remotePresentation;
        RemotePresentation icon = ((RemoteIconWidget) statusBar.getWidget("WidgetIconID")).remotePresentation;
        RemoteGroup group = new RemoteGroup();

        choose(group, project, id, "STOPPED");
        // The connecting text must show before the connected one; each wait allows about 30 s.
        waitFor(() -> (NAME + " is connecting").equals(text.getSelectedValue()));
        waitFor(() -> (NAME + " is connected").equals(text.getSelectedValue()));
        assertEquals("/icons/testPassed.svg", icon.iconPath);

        // Stopping a running notebook asks for confirmation, and Yes confirms it.
        try (Dialogs dialogs = new Dialogs(JOptionPane.YES_OPTION)) {
            choose(group, project, id, "RUNNING");
            waitFor(() -> (NAME + " is disconnected").equals(text.getSelectedValue()));
            assertTrue(dialogs.messages().contains("Are you sure to stop?"));
        }
        assertEquals("/icons/statusStop.svg", icon.iconPath);
        // The notebook's own status shows that the stop reached the cloud, not only the widgets.
        assertEquals("STOPPED", DevConatinerService.getDevContainerSSH(id).getStatus());
    }

    @Test
    void choosingANotebookBeforeItsStatusIsKnownAsksToWait() throws Exception {
        Project project = StandInCloud.configuredProject(NAME);
        RemoteGroup group = new RemoteGroup();
        // the menu opens while the login at start is still running, and is chosen once it is done
        SingleInstance.getInstance().loginSuccess = false;
        AnAction[] children = group.getChildren(AnActionEvent.createFromDataContext("MainMenu", null,
                DataContext.of(Map.of(CommonDataKeys.PROJECT, project))));
        SingleInstance.getInstance().loginSuccess = true;
        AnAction entry = Arrays.stream(children).filter(a -> NAME.equals(a.getTemplateText())).findFirst().orElseThrow();
        try (Dialogs dialogs = new Dialogs(JOptionPane.OK_OPTION)) {
            entry.actionPerformed(AnActionEvent.createFromDataContext("MainMenu", entry.getTemplatePresentation().clone(),
                    DataContext.of(Map.of(CommonDataKeys.PROJECT, project))));
            // On failure, the recorded messages are shown.
            assertTrue(dialogs.messages().toString().contains("please wait"), dialogs.messages().toString());
        }
    }

    @Test
    void aNotebookThatFailsToStartEndsConnecting() throws Exception {
        Project project = StandInCloud.configuredProject(NAME);
        String id = DevConatinerService.getDevContainerList().stream().filter(d -> NAME.equals(d.getName()))
                .findFirst().orElseThrow().getId();
        StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);
        statusBar.addWidget(new RemoteStatusFactory().getWidget(project));
        statusBar.addWidget(new RemoteStatusIconFactory().getWidget(project));
        RemoteTextPresentation text = ((RemoteWidget) statusBar.getWidget("WidgetTextID")).remotePresentation;
        // The SSH port comes from the notebook's access URL, taken from the map that getIPPort
        // returns under its PORT key.
        int port = Integer.parseInt(DevConatinerService.getIPPort(DevConatinerService.getDevContainerSSH(id)
                .getAccessUrl()).get(DevConatinerService.PORT));
        // another program holds the notebook's SSH port, so the notebook goes back to STOPPED
        try (ServerSocket busy = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            choose(new RemoteGroup(), project, id, "STOPPED");
            waitFor(() -> (NAME + " is disconnected").equals(text.getSelectedValue()));
        }
        // An empty id means no notebook is recorded as connected for the project.
        assertEquals("", ConfigUtil.getCurrentProjectConnectId(project));
    }

    /** Opens the Remote menu until it knows the notebook's status, then chooses the notebook's entry. */
    private static void choose(RemoteGroup group, Project project, String id, String status) throws Exception {
        AnActionEvent menu = AnActionEvent.createFromDataContext("MainMenu", null,
                DataContext.of(Map.of(CommonDataKeys.PROJECT, project)));
        AnAction[] children = group.getChildren(menu);
        // Up to 100 reopenings 200 ms apart, about 20 s; if the status never matches, the entry
        // from the last children is used anyway.
        for (int i = 0; i < 100 && !status.equals(group.statusMap.get(id)); i++) {
            Thread.sleep(200);
            children = group.getChildren(menu);
        }
        // orElseThrow fails the test if the menu has no entry with the notebook's name.
        AnAction entry = Arrays.stream(children).filter(a -> NAME.equals(a.getTemplateText())).findFirst().orElseThrow();
        entry.actionPerformed(AnActionEvent.createFromDataContext("MainMenu", entry.getTemplatePresentation().clone(),
                DataContext.of(Map.of(CommonDataKeys.PROJECT, project))));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 checks 100 ms apart, about 30 s; the final assertion checks again, so a
        // timeout fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
