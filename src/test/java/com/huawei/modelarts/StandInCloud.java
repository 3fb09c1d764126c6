package com.huawei.modelarts;

import com.huawei.modelarts.config.SettingsState;
import com.huawei.modelarts.instance.Credential;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.service.CredentialService;

import standin.cloud.CloudStandIn;

/**
 * Test helper: starts the stand-in cloud once per test JVM (folders and port from the surefire
 * argLine) and points the plug-in's settings and credential at its accounts, as a user would.
 */
public final class StandInCloud {
    public static final String AK = "STANDINDEMOAK0000001";
    public static final String SK = "StandInDemoSecretKey0000000000000000001";
    public static final String APP_ID = "standin-app-0001";
    public static final String APP_TOKEN = "StandInAppToken000000000000000001";

    private static boolean started;

    private StandInCloud() {
    }

    public static synchronized void start() throws Exception {
        if (!started) {
            CloudStandIn.main(new String[0]);
            started = true;
        }
        String endpoint = "127.0.0.1:" + System.getProperty("standin.https.port");
        SettingsState settings = SettingsState.getInstance();
        settings.iamEndpoint = endpoint;
        settings.maEndpoint = endpoint;
        settings.obsEndpoint = endpoint;
    }

    /**
     * Logs the shared credential in to the AK/SK account's cn-north-4 project.
     */
    public static Credential login() throws Exception {
        start();
        Credential credential = SingleInstance.getInstance().getCredential();
        credential.setAuthType("HEC");
        credential.setAk(AK);
        credential.setSk(SK);
        credential.setRegion("cn-north-4");
        credential.setProjectName("cn-north-4");
        SingleInstance.getInstance().loginSuccess = CredentialService.login(credential, false);
        return credential;
    }
}
