/*
 * Opens the training job configuration dialog after checking, in order, that a named project is
 * open and that login succeeded. The first failing check shows an error and stops. The action is
 * hidden whenever GeneralService.isMindStudio() reports true.
 */
package com.huawei.modelarts.action;

import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.service.GeneralService;
import com.huawei.modelarts.ui.EditTrainingConfigDialog;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

public class EditTrainingConfigAction extends AnAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent event) {
        Project project = event.getProject();
        // A project whose name is empty gets the same message as no project at all.
        if (project == null || StringUtils.isEmpty(project.getName())) {
            GeneralService.showErrorDialog("Please open a project first.");
            return;
        }

        if (!SingleInstance.getInstance().loginSuccess) {
            GeneralService.showErrorDialog("Please edit credential first.");
            return;
        }

        EditTrainingConfigDialog dialog = new EditTrainingConfigDialog(event);
        dialog.setTitle("Edit Training Job Configurations");
        dialog.pack();
        dialog.setSize(820, 560);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        // This controls visibility, not enablement, so under that condition the entry does not
        // appear at all.
        e.getPresentation().setVisible(!GeneralService.isMindStudio());
    }
}
