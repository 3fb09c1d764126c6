/*
 * Holds plugin-wide state in one eagerly created object reached through getInstance: per-project
 * maps of view tasks, explorer and log windows, progress managers, lock objects and deploy flags,
 * plus the stored credential and a Windows flag read once at construction. Training jobs sit in a
 * nested map keyed first by a credential-derived key, then by project path, each list ordered from
 * oldest to newest stored. Every change to that map is written back whole to the TrainingJobStore
 * service, and construction reads it back from there. Log windows are created on first request,
 * cached, and shown on every lookup.
 */
package com.huawei.modelarts.instance;

import com.huawei.modelarts.instance.train.TrainingJob;
import com.huawei.modelarts.instance.train.TrainingJobStore;
import com.huawei.modelarts.service.CredentialService;
import com.huawei.modelarts.service.EncodeService;
import com.huawei.modelarts.service.GeneralService;
import com.huawei.modelarts.task.ViewTask;
import com.huawei.modelarts.ui.ExplorerToolWindow;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.module.impl.ModuleManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.net.HttpConfigurable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Single instance .
 *
 */
public class SingleInstance {
    /**
     * Created when the class loads, so the stored credential and the saved training jobs are read
     * at that moment.
     */
    private static SingleInstance self = new SingleInstance();

    private Map<Project, ViewTask> taskMap;

    private Map<Project, ExplorerToolWindow> explorerToolWindowMap;

    private Map<Project, Boolean> deployMap;

    private Map<Project, Object> syncObjMap;

    private Map<Project, MyProgressManager> progressManagerMap;

    private static Map<Project, MAEventLogWindow> maEventLogWindowMap = new HashMap<>();

    private Map<Project, TrainingJob> jobMap = new HashMap<>();

    public boolean loginSuccess = false;

    private Map<String, Map<File, Long>> uploadFiles = new HashMap<>();

    /**
     * Credential key, then project base path, then jobs in store order; the last entry of a list
     * is the newest, as getNewestTrainingJobFromMap reads it.
     */
    private Map<String, Map<String, List<TrainingJob>>> trainingJobMap = new HashMap<>();

    private Boolean winOS = false;

    private Credential credential;

    private static Map<Project, MALogV2Window> maLogWindowMapV2 = new HashMap<>();

    private SingleInstance() {
        credential = CredentialService.getStoredCredential();
        taskMap = new HashMap<>();
        syncObjMap = new HashMap<>();
        deployMap = new HashMap<>();
        explorerToolWindowMap = new HashMap<>();
        progressManagerMap = new HashMap<>();
        // Matches any os.name containing "Win", such as "Windows 10"; the check runs only here, so
        // isWinOS does not change afterwards.
        if (System.getProperty("os.name").contains("Win")) {
            winOS = true;
        }
        this.restoreTrainingJobMap();
    }

    public MyProgressManager getProgressManager(Project project) { return this.progressManagerMap.get(project); }

    public MyProgressManager removeProgressManager(Project project) { return this.progressManagerMap.remove(project); }

    /**
     * Returns the manager previously registered for the project, or null when there was none, as
     * Map.put does.
     */
    public MyProgressManager setProgressManager(Project project, MyProgressManager manager) {
        return progressManagerMap.put(project, manager);
    }

    public static SingleInstance getInstance() {
        return self;
    }

    /**
     * Get current module from SingleInstance.
     *
     * @param e AnActionEvent.
     * @return Module.
     */
    public Module getCurrentModule(AnActionEvent e) {
        VirtualFile file = e.getData(PlatformDataKeys.VIRTUAL_FILE);
        Project project = e.getProject();
        // A "/" is appended to both paths so a sibling folder with a longer name is not taken as
        // inside the project: base "/ws/app" and file "/ws/app2/x" give "/ws/app2/x/", which does
        // not start with "/ws/app/".
        if (null != file && (file.getCanonicalPath() + "/").startsWith(project.getBasePath() + "/")) {
            return ModuleUtil.findModuleForFile(file, e.getProject());
        } else {
            // Without a selected file inside the project, the module named like the project (case
            // ignored) that also has a module file is preferred.
            Module[] modules = ModuleManagerImpl.getInstance(project).getModules();
            int i = 0;
            while (i < modules.length) {
                if (modules[i].getModuleFile() != null && modules[i].getName().equalsIgnoreCase(project.getName())) {
                    break;
                }
                i++;
            }
            // No module matched, so the first module is returned, or null when there is none.
            if (i == modules.length) {
                return modules.length == 0 ? null : modules[0];
            }
            return modules[i];
        }
    }

    /**
     * Get sync object.
     *
     * @param project Project
     * @return Object
     */
    public Object getSyncObj(Project project) {
        // Creates one lock object per project on first request; later calls return the same
        // object, so callers locking on it for one project share a monitor while other projects
        // get separate ones.
        if (!syncObjMap.containsKey(project)) {
            syncObjMap.put(project, new Object());
        }

        return syncObjMap.get(project);
    }

    /**
     * Get storedCredential.
     *
     * @return stored credential.
     */
    public Credential getCredential() {
        return this.credential;
    }

    /**
     * Get isWinOS or not.
     *
     * @return whether the OS is Windows.
     */
    public Boolean isWinOS() {
        return winOS;
    }

    /**
     * Get proxy.
     *
     * @return proxy after get proxy
     */
    public CustProxy getProxy() {
        CustProxy ret = null;

        HttpConfigurable config = HttpConfigurable.getInstance();
        // Returns null when the IDE's HTTP proxy setting is off, so callers get no proxy object at
        // all in that case.
        if (!config.USE_HTTP_PROXY) {
            return ret;
        } else {
            if (config.PROXY_AUTHENTICATION) {
                ret = new CustProxy(config.PROXY_HOST, config.PROXY_PORT, config.getProxyLogin(), config.getPlainProxyPassword());
            } else {
                // 不进行认证时，以空用户名密码尝试
                ret = new CustProxy(config.PROXY_HOST, config.PROXY_PORT, "", "");
            }
        }

        return ret;
    }

    public TrainingJob getJob(Project project) {
        return jobMap.getOrDefault(project, null);
    }

    public void setJob(Project project, TrainingJob job) {
        this.jobMap.put(project, job);
    }

    public void updateJob(Project project) {
        // Replaces the project's current job with the newest stored one for its base path, which
        // is null when none is stored or the credential key is empty.
        this.jobMap.put(project, this.getNewestTrainingJobFromMap(project.getBasePath()));
    }

    /**
     * Get TrainingJobMap, with key encoded projectId (for actual region) or "w3Account_appId_region" (for roma region).
     */
    public Map<String, List<TrainingJob>> getTrainingJobMap() {
        // When the key is empty or has no entry, a new empty map is returned without being stored,
        // so additions to it are not kept; otherwise the live inner map is returned.
        String key = getTrainingJobMapKey();
        if (StringUtils.isNotEmpty(key) && this.trainingJobMap.containsKey(key)) {
            return this.trainingJobMap.get(key);
        } else {
            return new HashMap<>();
        }
    }

    private String getTrainingJobMapKey() {
        String key;
        // Roma credentials key by account, app id and region joined with "_", for example
        // "u_a1_r1"; all others key by the encoded project id.
        if (this.credential.isRoma()) {
            key = this.credential.getW3Account() + "_" + this.credential.getAppId() + "_" + this.credential.getRegion();
        } else {
            key = EncodeService.getEncodeKey(credential.getProjectId());
        }
        return key;
    }

    /**
     * Store {@link TrainingJob} into trainingJobMap.
     */
    public void storeTrainingJobMap(TrainingJob job) {
        // Jobs without a configuration or job name are ignored, because the name is how stored
        // entries are matched.
        if (job == null || job.getConfiguration() == null || job.getConfiguration().getJobName() == null) return;

        String key = getTrainingJobMapKey();

        if (StringUtils.isEmpty(key)) return;

        String projectPath = job.getProjectPath();
        if (this.trainingJobMap.containsKey(key) && this.trainingJobMap.get(key).containsKey(projectPath)) {
            List<TrainingJob> jobList = this.trainingJobMap.get(key).get(projectPath);
            // A stored job with the same name is removed and the new one appended, so re-storing
            // moves it to the end: [A, B] plus a new A gives [B, A], and A becomes the newest.
            // Breaking right after remove stops the for-each before it steps over the changed
            // list.
            for (TrainingJob tmpJob : jobList) {
                if (StringUtils.equals(tmpJob.getConfiguration().getJobName(), job.getConfiguration().getJobName())) {
                    this.trainingJobMap.get(key).get(projectPath).remove(tmpJob);
                    break;
                }
            }
            this.trainingJobMap.get(key).get(projectPath).add(job);
        } else if (this.trainingJobMap.containsKey(key)) {
            List<TrainingJob> jobList = new ArrayList<>();
            jobList.add(job);
            this.trainingJobMap.get(key).put(projectPath, jobList);
        } else {
            Map<String, List<TrainingJob>> map = new HashMap<>();
            List<TrainingJob> jobList = new ArrayList<>();
            jobList.add(job);
            map.put(projectPath, jobList);
            this.trainingJobMap.put(key, map);
        }
        // Writes the full nested map to the store after each change, so a later construction's
        // restoreTrainingJobMap reads it back.
        ServiceManager.getService(TrainingJobStore.class).setTrainingJobMap(trainingJobMap);
    }

    /**
     * Remove {@link TrainingJob} from trainingJobMap.
     */
    public void removeTrainingJobFromMap(String projectPath, String jobName) {
        if (projectPath == null || jobName == null) return;

        String key = getTrainingJobMapKey();

        if (StringUtils.isEmpty(key)) return;

        // Nothing is written to the store when the key or project path is absent; a present path
        // is written even if no job name matched.
        if (this.trainingJobMap.containsKey(key) && this.trainingJobMap.get(key).containsKey(projectPath)) {
            List<TrainingJob> jobList = this.trainingJobMap.get(key).get(projectPath);
            for (TrainingJob tmpJob : jobList) {
                if (StringUtils.equals(tmpJob.getConfiguration().getJobName(), jobName)) {
                    jobList.remove(tmpJob);
                    break;
                }
            }
        } else {
            return;
        }
        ServiceManager.getService(TrainingJobStore.class).setTrainingJobMap(trainingJobMap);
    }

    /**
     * Get newest trainingJob of given projectPath, return null if none found.
     */
    private TrainingJob getNewestTrainingJobFromMap(String projectPath) {
        if (StringUtils.isEmpty(projectPath)) return null;

        String key = getTrainingJobMapKey();

        if (StringUtils.isEmpty(key)) return null;

        if (this.trainingJobMap.containsKey(key) && this.trainingJobMap.get(key).containsKey(projectPath)
                && CollectionUtils.isNotEmpty(this.trainingJobMap.get(key).get(projectPath))) {
            // The last element is taken as newest because every branch of storeTrainingJobMap
            // appends.
            return this.trainingJobMap.get(key).get(projectPath).get(this.trainingJobMap.get(key).get(projectPath).size() - 1);
        } else {
            return null;
        }
    }

    private void restoreTrainingJobMap() {
        // Replaces the field's initial empty map with whatever the store returns.
        this.trainingJobMap = ServiceManager.getService(TrainingJobStore.class).getTrainingJobMap();
    }

    public Map<File, Long> getUploadFiles(Project project, String obs,String jobName) {
        // The key is the base path, obs and jobName concatenated with no separator; null is
        // returned when nothing was recorded for it.
        return uploadFiles.getOrDefault(project.getBasePath() + obs+jobName, null);
    }

    public void setUploadFiles(Project project, String obs,String jobName, Map<File, Long> uploadFiles) {
        this.uploadFiles.put(project.getBasePath() + obs+jobName, uploadFiles);
    }

    public ViewTask getTask(Project project) {
        return taskMap.get(project);
    }

    public void setTask(Project project, ViewTask task) {
        this.taskMap.put(project, task);
    }

    public ExplorerToolWindow getExplorerWindow(Project project) {
        return explorerToolWindowMap.getOrDefault(project, null);
    }

    public Collection<ExplorerToolWindow> getALLExplorerWindow() {
        // Returns the map's live values view, so it reflects windows registered later.
        return explorerToolWindowMap.values();
    }

    public void setExplorerWindow(Project project,ExplorerToolWindow window) {
        explorerToolWindowMap.put(project, window);
    }

    public MAEventLogWindow getMAEventLogWindow(Project project) {
        // Created through GeneralService on the first request for a project and cached; the tool
        // window is shown on every call, including the first.
        MAEventLogWindow window = maEventLogWindowMap.getOrDefault(project, null);
        if (window == null) {
            window = GeneralService.createMALogToolWindow(project);
            this.setToolWindow(project, window);
        }
        window.getWindow().show(() -> {});
        return window;
    }

    public MALogV2Window getMALogV2Window(Project project) {
        // Follows the same create, cache and show sequence as getMAEventLogWindow, using the V2
        // map.
        MALogV2Window window = maLogWindowMapV2.getOrDefault(project, null);
        if (window == null) {
            window = GeneralService.createLogV2ToolWindow(project);
            this.setToolWindowV2(project, window);
        }
        window.getWindow().show(() -> {});
        return window;
    }

    public void setToolWindow(Project project, MAEventLogWindow window) {
        maEventLogWindowMap.put(project, window);
    }

    public void setToolWindowV2(Project project, MALogV2Window window) {
        maLogWindowMapV2.put(project, window);
    }

    public void setDeploying(Project project, boolean deploying) {
        deployMap.put(project, deploying);
    }

    public boolean isDeploying(Project project) {
        // An unknown project is recorded as not deploying and false is returned until setDeploying
        // changes it.
        if (!deployMap.containsKey(project)) {
            deployMap.put(project, false);
        }
        return deployMap.get(project);
    }
}
