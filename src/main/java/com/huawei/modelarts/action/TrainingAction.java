/*
 * Starts a training job for the current project and switches its toolbar icon between run and
 * restart. actionPerformed refuses to start until a login has succeeded and a project is open,
 * then calls startTraining. startTraining saves all open documents and drops the previous task. It
 * then reloads the job and opens the configuration editor instead when there is no job or no
 * configuration. Otherwise it clears SingleInstanceManager.createFlag, builds and registers a
 * ViewTask under the project's sync object, attaches the event log view and runs the task in the
 * background through ProgressManager.
 */
package com.huawei.modelarts.action;

import com.huawei.modelarts.instance.MAEventLogWindow;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.SingleInstanceManager;
import com.huawei.modelarts.service.GeneralService;
import com.huawei.modelarts.task.ViewTask;
import com.huawei.modelarts.util.ConfigUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.IconLoader;

import org.jetbrains.annotations.NotNull;

public class TrainingAction extends AnAction {
    @Override
    public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setVisible(!GeneralService.isMindStudio());
        ViewTask task = SingleInstance.getInstance().getTask(e.getProject());
        // With no live task the icon offers run. While a task is running it offers restart,
        // because startTraining replaces the current task.
        if (task == null || task.isStop() || task.isFinish()) {
            e.getPresentation().setIcon(IconLoader.getIcon("/icons/run.svg"));
        } else {
            e.getPresentation().setIcon(IconLoader.getIcon("/icons/restart_dark.svg"));
        }
    }
    public static void startTraining(AnActionEvent e){
        FileDocumentManager.getInstance().saveAllDocuments();
        // Only one job may be created at a time. The flag is cleared once a task is started, and any
        // later call is refused until it is set again.
        if (!SingleInstanceManager.createFlag){
            GeneralService.showErrorDialog("Please wait for the previous job created");
            return;
        }
        // The old task is dropped before any further check, so even when the method goes on to
        // open the editor, the project no longer has a task and both actions show their idle
        // state.
        SingleInstance.getInstance().setTask(e.getProject(),null);
        SingleInstance.getInstance().updateJob(e.getProject());
        // getJob is read again after updateJob so the check sees the freshly loaded job. A missing
        // job or configuration opens the configuration editor and returns with createFlag still
        // set, so a later start is not refused.
        if(SingleInstance.getInstance().getJob(e.getProject()) == null || SingleInstance.getInstance().getJob(e.getProject()).getConfiguration() == null){
            EditTrainingConfigAction action = new EditTrainingConfigAction();
            action.actionPerformed(e);
            return;
        }
        // The flag is cleared only once a configured job is known to exist.
        SingleInstanceManager.createFlag = false;
        ViewTask task = null;
        // Creating the task, registering it and changing the train status all happen while holding
        // the project's sync object. Any code locking the same object sees them as one step.
        synchronized (SingleInstance.getInstance().getSyncObj(e.getProject())) {
            task = new ViewTask(SingleInstance.getInstance().getJob(e.getProject()), e.getProject(), ConfigUtil.getModuleDir(SingleInstance.getInstance().getCurrentModule(e)), "ModelArts Training", false, PerformInBackgroundOption.ALWAYS_BACKGROUND);
            SingleInstance.getInstance().setTask(e.getProject(), task);
            GeneralService.changeTrainStatus();
        }
        // The window is used without a null check, so the project must already have an event log
        // window here.
        MAEventLogWindow window = SingleInstance.getInstance().getMAEventLogWindow(e.getProject());
        task.setMainView(window.getView());
        ProgressManager.getInstance().run(task);
    }
    @Override
    public void actionPerformed(AnActionEvent e) {
        // The login check comes before the project check, so without a login the credential
        // message is shown even when no project is open.
        if (!SingleInstance.getInstance().loginSuccess){
            GeneralService.showErrorDialog("Please edit credential first.");
            return;
        }
        if (e.getProject() == null){
            GeneralService.showErrorDialog("Please create or choose a project first.");
            return;
        }
        startTraining(e);
    }
}
