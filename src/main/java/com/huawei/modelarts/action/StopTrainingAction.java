/*
 * Offers a toolbar action that stops the current project's training task. update hides the action
 * when GeneralService.isMindStudio() is true. It enables the action, with the suspend icon, only
 * while the project's ViewTask held by SingleInstance exists and is neither stopped nor finished.
 * actionPerformed runs TrainingService.stopTask off the event thread.
 */
package com.huawei.modelarts.action;

import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.service.GeneralService;
import com.huawei.modelarts.service.TrainingService;
import com.huawei.modelarts.task.ViewTask;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.IconLoader;

import org.jetbrains.annotations.NotNull;

public class StopTrainingAction extends AnAction{
    @Override
    public void update(@NotNull final AnActionEvent e) {
        e.getPresentation().setVisible(!GeneralService.isMindStudio());
        ViewTask task = SingleInstance.getInstance().getTask(e.getProject());
        // A missing task, a stopped task and a finished task all disable the action, so it can
        // only be pressed for a live task.
        if (task == null || task.isStop() || task.isFinish()){
            e.getPresentation().setEnabled(false);
        }else{
            e.getPresentation().setEnabled(true);
            e.getPresentation().setIcon(IconLoader.getIcon("/icons/suspend.svg"));
        }
    }
    @Override
    public void actionPerformed(AnActionEvent e) {
        // The stop runs on a pooled thread so the UI thread is not blocked, and inside a read
        // action so it may read project model data from that background thread.
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                ApplicationManager.getApplication().runReadAction(new Runnable() {
                    @Override
                    public void run() {
                        TrainingService.stopTask(e.getProject());
                    }
                });
            }
        });
    }
}
