/*
 * Lets the user edit login credentials. The toolbar icon follows the shared login flag on each
 * update, and the action opens one of two credential dialogs, chosen by whether the stored
 * credential reports itself as Roma.
 */
package com.huawei.modelarts.action;

import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.service.GeneralService;
import com.huawei.modelarts.ui.EditCredentialDialog;
import com.huawei.modelarts.ui.EditRomaCredentialDialog;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.util.IconLoader;

import javax.swing.JDialog;

import org.jetbrains.annotations.NotNull;

public class EditCredentialAction extends AnAction {

  @Override
  public void update(@NotNull AnActionEvent event) {
    // The icon is reset to null rather than left unchanged, so the success marker goes away once
    // the flag turns false.
    if (SingleInstance.getInstance().loginSuccess) {
      event.getPresentation().setIcon(IconLoader.getIcon("/icons/loginSuccess.svg"));
    } else {
      event.getPresentation().setIcon(null);
    }
  }

  public void actionPerformed(@NotNull AnActionEvent anActionEvent)
  {
    JDialog dialog = getDialog();
    dialog.setTitle(GeneralService.getEditDialogTitle());
    dialog.pack();
    dialog.setLocationRelativeTo(null);
    dialog.setSize(480, 300);
    dialog.setVisible(true);
  }

  private JDialog getDialog() {
    if (SingleInstance.getInstance().getCredential().isRoma()) {
      return new EditRomaCredentialDialog();
    } else {
      return new EditCredentialDialog();
    }
  }
}
