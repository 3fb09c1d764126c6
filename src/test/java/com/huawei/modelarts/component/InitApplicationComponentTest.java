/*
 * Checks the login at start-up. A first login stores the credential; its fields are then cleared
 * and the login flag is reset. Every application component the host holds is initialised, and the
 * test polls up to 10 s for loginSuccess. The stored values must then be back in the credential,
 * and the edit-credential action's update must show the login icon.
 */
package com.huawei.modelarts.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.huawei.modelarts.StandInCloud;
import com.huawei.modelarts.instance.Credential;
import com.huawei.modelarts.instance.SingleInstance;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.components.ApplicationComponent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

/**
 * Start-up: the application component reads the stored credential and logs in in the background.
 */
class InitApplicationComponentTest {
    @Test
    void aStoredCredentialLogsInAtStartAndTheCredentialIconShowsIt() throws Exception {
        StandInCloud.host();
        // A login stores the credential; the next start begins with an empty one.
        Credential credential = StandInCloud.login();
        // The fields are cleared on the live credential object, so the later assertions can only
        // pass if start-up reloads them from storage.
        credential.setAk(null);
        credential.setSk(null);
        credential.setRegion(null);
        credential.setProjectName(null);
        credential.setProjectId(null);
        // The reload must turn ROMA back into HEC, which shows that the stored auth type was read.
        credential.setAuthType("ROMA");
        SingleInstance.getInstance().loginSuccess = false;
        AnAction editCredential = ActionManager.getInstance().getAction("MAToolkit.EditCredential");
        assertNull(icon(editCredential));

        for (ApplicationComponent component : StandInCloud.host().components) {
            component.initComponent();
        }
        // Polls 100 times at 100 ms; if the login never succeeds the loop just ends and the
        // assertions below fail.
        for (int i = 0; i < 100 && !SingleInstance.getInstance().loginSuccess; i++) {
            Thread.sleep(100);
        }
        assertEquals("HEC", credential.getAuthType());
        assertEquals(StandInCloud.AK, credential.getAk());
        assertEquals("cn-north-4", credential.getProjectName());
        assertEquals("/icons/loginSuccess.svg", ((ImageIcon) icon(editCredential)).getDescription());
    }

    /**
     * The icon the host shows for the action: its update on a copy of the template presentation.
     */
    private static Icon icon(AnAction action) {
        // Updating a clone keeps the action's template presentation unchanged, so every call
        // starts from the same state.
        AnActionEvent event = AnActionEvent.createFromDataContext("MainToolbar",
                action.getTemplatePresentation().clone(), DataContext.EMPTY_CONTEXT);
        action.update(event);
        return event.getPresentation().getIcon();
    }
}
