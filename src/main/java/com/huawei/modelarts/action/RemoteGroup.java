/*
 * Builds a menu listing saved SSH configs that also appear in the project's deployment list, with
 * one action per config and a final "Remote Config..." entry; each entry's icon shows its
 * container's remote status. Clicking an entry starts and connects, or stops, the container, then
 * polls its status on a pooled thread, printing timestamped lines to the project's event log
 * console and updating two status bar widgets found by the ids "WidgetIconID" and "WidgetTextID".
 * The group's two maps are rebuilt when the menu is built and read later by the entry actions.
 * Connecting registers a 30-second recheck per project in a shared map, and stopping or
 * reconnecting cancels it.
 */
package com.huawei.modelarts.action;

import com.huawei.modelarts.instance.MAEventLogWindow;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.ssh.SSHConfigs;
import com.huawei.modelarts.instance.ssh.model.DevContainer;
import com.huawei.modelarts.service.DevConatinerService;
import com.huawei.modelarts.service.GeneralService;
import com.huawei.modelarts.util.ConfigUtil;
import com.huawei.modelarts.util.ConstantUtil;
import com.huawei.modelarts.util.XMLUtil;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.util.concurrency.EdtExecutorService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteGroup extends ActionGroup {
    /**
     * Maps config name to SSH config, keeping only names in the project's deployment list; it is
     * rebuilt each time the children are requested, and CustomAction looks the clicked text up in
     * it.
     */
    Map<String, SSHConfigs> sshConfigsMap;
    /**
     * Maps container id to its remote status string, such as "RUNNING" or "STOPPED"; it starts
     * empty, so before the first refresh every entry gets the stop icon.
     */
    Map<String, String> statusMap = new HashMap<>();
    private static Logger logger = Logger.getInstance(RemoteGroup.class);
    @Override
    public @NotNull AnAction[] getChildren(@Nullable AnActionEvent e) {
        // When not logged in, no refresh runs and statusMap keeps whatever it last held.
        if (SingleInstance.getInstance().loginSuccess) {
            // The refresh runs asynchronously, so the menu built just below uses the map from an
            // earlier call; the new map replaces the field whenever the pooled task finishes.
            ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
                @Override
                public void run() {
                    List<DevContainer> devContainerList = DevConatinerService.getDevContainerList();
                    statusMap = DevConatinerService.getDevContainerStatusMap(devContainerList);
                }
            });
        }
        setSshConfigsMap(e);
        return getChildrenInfo(e);
    }

    /**
     * Sizes the array to the number of configs plus one so the last slot always holds the config
     * action; with 2 configs the length is 3, slots 0 and 1 hold the configs and slot 2 holds
     * "Remote Config...".
     */
    private AnAction[] getChildrenInfo(@Nullable AnActionEvent e) {
        AnAction[] anActions = new AnAction[sshConfigsMap.size() + 1];
        int index = 0;
        if (sshConfigsMap.size() != 0) {
            for (Iterator<Map.Entry<String, SSHConfigs>> it = sshConfigsMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, SSHConfigs> entry = it.next();
                String name = entry.getKey();
                String id = entry.getValue().getId();
                // Icon choice: an id missing from statusMap, or any status other than RUNNING,
                // gets the stop icon; RUNNING and equal to the project's current connection id
                // gets the passed icon; any other RUNNING gets the run icon. The name is used as
                // both text and description because the click handler reads the text back as the
                // map key.
                if (!statusMap.containsKey(id)) {
                    anActions[index++] = new CustomAction(name, name, IconLoader.getIcon("/icons/statusStop.svg"));
                } else if (!statusMap.get(id).equals("RUNNING")) {
                    anActions[index++] = new CustomAction(name, name, IconLoader.getIcon("/icons/statusStop.svg"));
                } else if (id.equals(ConfigUtil.getCurrentProjectConnectId(e.getProject()))) {
                    anActions[index++] = new CustomAction(name, name, IconLoader.getIcon("/icons/testPassed.svg"));
                } else {
                    anActions[index++] = new CustomAction(name, name, IconLoader.getIcon("/icons/run.svg"));
                }
            }
        }
        // Here index equals the number of configs, which is the last slot.
        anActions[index] = new DevContainerAction("Remote Config...");
        return anActions;
    }

    private void deleteConfig(List<DevContainer> devContainerList, AnActionEvent e) {
        if (ConstantUtil.deleteFlag) {
            ConstantUtil.deleteFlag = false;
            List<String> devContainerNameList = new ArrayList<>();
            if (devContainerList.size() > 0) {
                for (DevContainer devContainer : devContainerList) {
                    devContainerNameList.add(devContainer.getName());
                }
            }

            Map<String, SSHConfigs> sshConfigsMap = XMLUtil.getSSHConfigsList();
            if (sshConfigsMap.size() > 0) {
                for (Map.Entry<String, SSHConfigs> entry : sshConfigsMap.entrySet()) {
                    if (!devContainerNameList.contains(entry.getKey())) {
                        XMLUtil.deleteConfigs(entry.getKey(), e.getProject());
                    }
                }
            }
        }
        ConstantUtil.deleteFlag = true;
    }

    /**
     * Removing through keySet() removes the entries from the map itself; with configs {a, b, c}
     * and a deployment list [a, c], the map becomes {a, c}.
     */
    private void setSshConfigsMap(@Nullable AnActionEvent e) {
        sshConfigsMap = XMLUtil.getSSHConfigsList();
        List<String> deploymentList = XMLUtil.getDeploymentList(e.getProject());
        sshConfigsMap.keySet().removeIf(sshName -> !deploymentList.contains(sshName));
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        // Hides the group on Community editions; otherwise the visibility is left as it is.
        String edition = ApplicationNamesInfo.getInstance().getEditionName();
        if (edition != null && edition.contains("Community")) {
            e.getPresentation().setVisible(false);
        }
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        super.actionPerformed(e);
    }

    /**
     * One action per menu entry; id, name, status and project are set on each click and then read
     * by the polling threads and the scheduled recheck, so they describe the last click.
     */
    class CustomAction extends AnAction {
        String id;
        String name;
        String status;
        Project project;
        /**
         * Status codes for updateWidgetStatus: 0 connected, -1 disconnected, 1 connecting. They
         * are final fields with constant initializers, which lets them serve as switch case
         * labels.
         */
        private final int statusConnect = 0;
        private final int statusDisconnect = -1;
        private final int statusConnecting = 1;
        public CustomAction(String text, String description, Icon icon) {
            super(text, description, icon);
        }

        public CustomAction(String text) {
            super(text);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            // Every operation needs a successful login; otherwise only an error dialog is shown.
            if (!SingleInstance.getInstance().loginSuccess) {
                GeneralService.showErrorDialog("Please edit credential first.");
                return;
            }
            // The presentation text is the config name, which is the key into sshConfigsMap.
            name = e.getPresentation().getText();
            id = sshConfigsMap.get(name).getId();
            status = statusMap.get(id);
            project = e.getProject();
            MAEventLogWindow maEventLogWindow = SingleInstance.getInstance().getMAEventLogWindow(project);
            ConsoleView consoleView = maEventLogWindow.getView();
            // RUNNING and already this project's connection means stop; RUNNING elsewhere or
            // STOPPED means connect, starting the container first if stopped; any other status,
            // including null for an unknown id, only shows a wait dialog. The status comes from
            // statusMap as it was last refreshed.
            if ("RUNNING".equals(status) && id.equals(ConfigUtil.getCurrentProjectConnectId(project))) {
                stopDevContainer(consoleView);
            } else if ("RUNNING".equals(status) || "STOPPED".equals(status)) {
                connectDevContainer(consoleView, status);
            } else {
                String message = "Current status is  " + status + ", please wait...";
                JOptionPane.showMessageDialog(null, message, "ModelArts", JOptionPane.INFORMATION_MESSAGE);
            }
        }

        private void stopDevContainer(ConsoleView consoleView) {
            // Nothing is sent unless the user confirms.
            if (GeneralService.showConfirmStopDialog("Are you sure to stop?") != JOptionPane.YES_OPTION) {
                return;
            }
            DevConatinerService.operateDevContainer(sshConfigsMap.get(name).getId(),
                    ConstantUtil.DURATION_TIME, "stop");
            printInfo(name + " is beginning to stop", consoleView, ConsoleViewContentType.NORMAL_OUTPUT);
            // Polls every 2 seconds while the remote status reads STOPPING. Once it reads STOPPED,
            // marks the widget disconnected and clears the project's connection id; any other
            // status is only printed.
            ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
                @Override
                public void run() {
                    String remoteStatus;
                    while ("STOPPING".equals(remoteStatus = DevConatinerService.getDevContainerSSH(
                            sshConfigsMap.get(name).getId()).getStatus())) {
                        try {
                            printInfo(name + " is stopping", consoleView, ConsoleViewContentType.NORMAL_OUTPUT);
                            Thread.sleep(2000);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                            logger.info(ex);
                            return;
                        }
                    }
                    if (!"STOPPED".equals(remoteStatus)) {
                        printInfo(name + " is " + remoteStatus, consoleView, ConsoleViewContentType.ERROR_OUTPUT);
                        return;
                    }
                    printInfo(name + " is stopped", consoleView, ConsoleViewContentType.NORMAL_OUTPUT);
                    consoleView.print("\n", ConsoleViewContentType.NORMAL_OUTPUT);
                    updateWidgetStatus(statusDisconnect);
                    ConfigUtil.removeCurrentProjectConnectId(project);
                }
            });
            // Cancels the project's periodic recheck so it does not switch the widget back to
            // connected while the container stops; the cancelled future stays in the map until it
            // is replaced.
            if (ConstantUtil.scheduledFutureProjectMap.containsKey(project)) {
                ConstantUtil.scheduledFutureProjectMap.get(project).cancel(true);
            }
        }

        private void connectDevContainer(ConsoleView consoleView, String status) {
            // The connection id is recorded before the container reaches RUNNING, so a menu
            // rebuilt meanwhile already shows this entry as the connected one.
            ConfigUtil.setCurrentProjectConnectId(project, id);
            printInfo(name + " is beginning to connect", consoleView, ConsoleViewContentType.NORMAL_OUTPUT);
            // A RUNNING container is only attached; a start request is sent only from STOPPED.
            if (status.equals("STOPPED")) {
                DevConatinerService.operateDevContainer(sshConfigsMap.get(name).getId(),
                        ConstantUtil.DURATION_TIME, "start");
            }
            // Shows "connecting" at once, then polls every 5 seconds while STARTING. RUNNING marks
            // the widget connected; any other status marks it disconnected and clears the
            // project's connection id.
            ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
                @Override
                public void run() {
                    updateWidgetStatus(statusConnecting);
                    printInfo(name + " is beginning to init", consoleView, ConsoleViewContentType.NORMAL_OUTPUT);
                    String remoteStatus;
                    while ("STARTING".equals(remoteStatus = DevConatinerService.getDevContainerSSH(
                            sshConfigsMap.get(name).getId()).getStatus())) {
                        try {
                            printInfo(name + " is initializing", consoleView, ConsoleViewContentType.NORMAL_OUTPUT);
                            Thread.sleep(5000);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                            return;
                        }
                    }
                    if (!"RUNNING".equals(remoteStatus)) {
                        printInfo(name + " is " + remoteStatus, consoleView, ConsoleViewContentType.ERROR_OUTPUT);
                        updateWidgetStatus(statusDisconnect);
                        ConfigUtil.removeCurrentProjectConnectId(project);
                        return;
                    }
                    printInfo(name + " is running", consoleView, ConsoleViewContentType.NORMAL_OUTPUT);
                    printInfo(name + " is connected", consoleView, ConsoleViewContentType.NORMAL_OUTPUT);
                    consoleView.print("\n", ConsoleViewContentType.NORMAL_OUTPUT);
                    updateWidgetStatus(statusConnect);
                }
            });
            // Replaces any earlier recheck for this project so only one runs per project; the
            // first run comes after 1 second, and each later run 30 seconds after the previous one
            // ends.
            if (ConstantUtil.scheduledFutureProjectMap.containsKey(project)) {
                ConstantUtil.scheduledFutureProjectMap.get(project).cancel(true);
            }
            ConstantUtil.scheduledFutureProjectMap.put(project, EdtExecutorService.getScheduledExecutorInstance()
                    .scheduleWithFixedDelay(this::updateRemoteStatus, 1, 30, TimeUnit.SECONDS));

        }

        /**
         * Brings the text widget in line with the remote status: STOPPED while the text says
         * connected marks it disconnected, RUNNING while it says disconnected marks it connected,
         * and every other combination changes nothing.
         */
        private void updateRemoteStatus() {
            String remoteStatus = DevConatinerService.getDevContainerSSH(sshConfigsMap.get(name).getId()).getStatus();
            StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);
            RemoteWidget statusBarTextWidget = (RemoteWidget) statusBar.getWidget("WidgetTextID");
            RemoteTextPresentation remoteTextPresentation = (RemoteTextPresentation)
                    statusBarTextWidget.getPresentation(StatusBarWidget.PlatformType.DEFAULT);
            String remoteBarStatus = remoteTextPresentation.getSelectedValue();
            if (remoteStatus.equals("STOPPED") && remoteBarStatus.contains(" is connected")) {
                updateWidgetStatus(statusDisconnect);
            }
            if (remoteStatus.equals("RUNNING") && remoteBarStatus.contains(" is disconnected")) {
                updateWidgetStatus(statusConnect);
            }
        }

        /**
         * Finds both widgets by id and casts them to the plugin's types, so it depends on the two
         * factories having registered them for this project.
         */
        private void updateWidgetStatus(int status) {
            StatusBar statusBar = WindowManager.getInstance().getStatusBar(project);
            RemoteIconWidget statusBarIconWidget = (RemoteIconWidget) statusBar.getWidget("WidgetIconID");
            RemoteWidget statusBarTextWidget = (RemoteWidget) statusBar.getWidget("WidgetTextID");
            RemoteTextPresentation remoteTextPresentation = (RemoteTextPresentation)
                    statusBarTextWidget.getPresentation(StatusBarWidget.PlatformType.DEFAULT);
            RemotePresentation remoteIconPresentation = (RemotePresentation)
                    statusBarIconWidget.getPresentation(StatusBarWidget.PlatformType.DEFAULT);
            // Connected and disconnected also post a balloon notification; connecting changes only
            // the icon and text; an unknown code changes nothing, but both widgets are still
            // refreshed.
            switch(status) {
                case statusConnect:
                    remoteIconPresentation.setIconPath("/icons/testPassed.svg");
                    remoteTextPresentation.setSelectedValue(name + " is connected");
                    Notifications.Bus.notify(new Notification("HUAWEI ModelArts Remote", "HUAWEI ModelArts Remote",
                            name + " is connected", NotificationType.INFORMATION), project);
                    break;
                case statusDisconnect:
                    remoteIconPresentation.setIconPath("/icons/statusStop.svg");
                    remoteTextPresentation.setSelectedValue(name + " is disconnected");
                    Notifications.Bus.notify(new Notification("HUAWEI ModelArts Remote", "HUAWEI ModelArts Remote",
                            name + " is disconnected", NotificationType.INFORMATION), project);
                    break;
                case statusConnecting:
                    remoteIconPresentation.setIconPath("/icons/refresh.svg");
                    remoteTextPresentation.setSelectedValue(name + " is connecting");
                    break;
                default:
                    break;
            }
            // The presentations were changed in place, so updateWidget is what makes the status
            // bar repaint them.
            statusBar.updateWidget("WidgetIconID");
            statusBar.updateWidget("WidgetTextID");
        }

        /**
         * Prefixes the message with the local time and a fixed tag and ends it with a newline; at
         * 14:03:07 a message comes out as "14:03:07 " followed by the tag and the text. The same
         * line is also written to the log.
         */
        private void printInfo(String info, ConsoleView consoleView, ConsoleViewContentType consoleViewContentType) {
            String time = new SimpleDateFormat("HH:mm:ss").format(System.currentTimeMillis());
            info = time + " [ModelArts Remote] " + info + "\n";
            consoleView.print(info, consoleViewContentType);
            logger.info(info);
        }
    }
}
