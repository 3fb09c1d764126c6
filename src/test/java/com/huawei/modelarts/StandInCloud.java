package com.huawei.modelarts;

import com.huawei.modelarts.config.SettingsState;
import com.huawei.modelarts.instance.Credential;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.service.CredentialService;
import com.huawei.modelarts.service.DevConatinerService;
import com.huawei.modelarts.service.ResourceService;
import com.huawei.modelarts.util.XMLUtil;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;

import standin.cloud.CloudStandIn;
import standin.host.PluginXml;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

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

    private static PluginXml plugin;

    private StandInCloud() {
    }

    public static synchronized void start() throws Exception {
        if (!started) {
            // the stand-in keeps its jobs in state.json: a new test run starts without the last run's
            Files.deleteIfExists(Paths.get(System.getProperty("standin.dir"), "state.json"));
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

    /**
     * Logs in and configures the notebook for a new project (a temp folder with .idea) as the dev
     * container dialog's OK does, with the notebook's key from the stand-in's folder.
     */
    public static Project configuredProject(String notebook) throws Exception {
        login();
        PathManager.getOptionsPath();
        Path base = Files.createTempDirectory("project");
        Files.createDirectories(base.resolve(".idea"));
        Project project = new ProjectImpl(notebook, base.toString());
        String id = DevConatinerService.getDevContainerList().stream().filter(d -> notebook.equals(d.getName()))
                .findFirst().orElseThrow().getId();
        String key = Paths.get(System.getProperty("standin.dir"), "keys", notebook + ".pem").toString();
        XMLUtil.deleteConfigs(notebook, project);
        if (!DevConatinerService.configDevContainer(DevConatinerService.getDevContainerSSH(id), key, base + "/.idea")) {
            throw new IllegalStateException("Can not configure " + notebook);
        }
        return project;
    }

    /**
     * Loads plugin.xml once, as the host example does at start (its services, actions and
     * application components, not yet initialised), then starts the stand-in cloud.
     */
    public static synchronized PluginXml host() throws Exception {
        if (plugin == null) {
            plugin = PluginXml.load(StandInCloud.class.getClassLoader());
        }
        start();
        return plugin;
    }

    /**
     * Logs the shared credential in through the gateway (auth type ROMA, as the application
     * component sets it from a cloudType=ROMA etc/plugin.properties) with the gateway account, as
     * the gateway credential dialog's login does. The resource caches are per region, which both
     * variants share, so they are cleared; {@link #login()} goes back to the AK/SK account.
     */
    public static Credential loginRoma() throws Exception {
        start();
        ResourceService.clear();
        Credential credential = SingleInstance.getInstance().getCredential();
        credential.setAuthType("ROMA");
        credential.setAppId(APP_ID);
        credential.setAppToken(APP_TOKEN);
        credential.setW3Account("demo_w3");
        credential.setRegion("cn-north-4");
        SingleInstance.getInstance().loginSuccess = CredentialService.loginRoma(credential, false);
        credential.setProjectId("roma_project_id");
        return credential;
    }
}
