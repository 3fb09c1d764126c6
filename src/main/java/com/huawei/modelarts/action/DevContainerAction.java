/*
 * Opens the dev container list dialog from an IDE action, but only after two gates pass in order:
 * the shared singleton must report a successful login, and the container service must return at
 * least one container. Either failure shows a message dialog and returns without opening anything.
 */
package com.huawei.modelarts.action;

import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.ssh.model.DevContainer;
import com.huawei.modelarts.service.DevConatinerService;
import com.huawei.modelarts.service.GeneralService;
import com.huawei.modelarts.ui.EditDevContainerDialog;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import java.util.List;

import javax.swing.JDialog;

import org.jetbrains.annotations.NotNull;

public class DevContainerAction extends AnAction {

    public DevContainerAction(String text) {
        super(text);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {

        if (!SingleInstance.getInstance().loginSuccess) {
            GeneralService.showErrorDialog("Please edit credential first.");
            return;
        }
        List<DevContainer> devContainerList = DevConatinerService.getDevContainerList();
        // An empty list stops here, so the dialog is never built with no rows to show.
        if (devContainerList.size() == 0) {
            GeneralService.showDevContainerDialog("The notebook created by the account is zero");
            return;
        }
        JDialog dialog = new EditDevContainerDialog(e);
        dialog.setTitle("DevContainer List");
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setSize(600, 350);
        dialog.setVisible(true);
    }
}
