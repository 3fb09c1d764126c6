/*
 * Logs in through EditRomaCredentialDialog with the IDE's HTTP proxy pointed at the port named by
 * the standin.gateway.port property. It then checks the success balloon, the credential's region
 * and the stored PasswordSafe entry. Every shared setting it changes is set back in finally, so
 * other tests still find the HEC auth type and a valid login.
 */
package com.huawei.modelarts.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.modelarts.StandInCloud;
import com.huawei.modelarts.instance.Credential;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.service.CredentialService;
import com.huawei.modelarts.service.ResourceService;
import com.intellij.ide.passwordSafe.PasswordSafe;
import com.intellij.util.net.HttpConfigurable;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The gateway credential dialog's OK: login through the gateway. The gateway is on
 * http://gateway.example (port 80); the test JVM's stand-in serves it on its own port, which the
 * IDE's HTTP proxy setting points at.
 */
class EditRomaCredentialDialogTest {
    @Test
    void okLogsInThroughTheGateway() throws Exception {
        StandInCloud.host();
        Credential credential = SingleInstance.getInstance().getCredential();
        HttpConfigurable proxy = HttpConfigurable.getInstance();
        proxy.PROXY_HOST = "127.0.0.1";
        // Integer.getInteger gives null when the property is missing, and assigning that to the
        // int field then throws.
        proxy.PROXY_PORT = Integer.getInteger("standin.gateway.port");
        proxy.USE_HTTP_PROXY = true;
        credential.setAuthType("ROMA");
        try {
            // Reset so the wait below ends on this login and not an earlier one.
            SingleInstance.getInstance().loginSuccess = false;
            EditCredentialDialogTest.pressOk(EditRomaCredentialDialog.class, "appIdTextField", StandInCloud.APP_ID,
                    "appTokenPasswordField", StandInCloud.APP_TOKEN, "w3AccountTextField", "demo_w3",
                    "regionComboBox", CredentialService.getRegionNameById("cn-north-4"));
            for (int i = 0; i < 100 && !SingleInstance.getInstance().loginSuccess; i++) {
                Thread.sleep(100);
            }
            // Lets the work the login queued on the event thread run before the checks.
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue(EditCredentialDialogTest.balloon("The Roma App Id and App Token is valid."));
            assertEquals("cn-north-4", credential.getRegion());
            // The stored entry joins region, project id, auth type, app id, token and account with
            // commas.
            assertTrue(PasswordSafe.getInstance().getPassword(EditCredentialDialogTest.STORED).contains(",cn-north-4,"
                    + "roma_project_id,ROMA," + StandInCloud.APP_ID + "," + StandInCloud.APP_TOKEN + ",demo_w3,"));
        } finally {
            proxy.USE_HTTP_PROXY = false;
            credential.setAuthType("HEC");
            // Cached resources are dropped and StandInCloud.login() restores the default
            // credential.
            ResourceService.clear();
            StandInCloud.login();
        }
    }
}
