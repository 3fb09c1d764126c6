/*
 * Provides the settings page that edits the persisted SettingsState strings through a
 * SettingsComponent form and turns them into Region objects. The IDE calls createComponent to
 * build the form and reset to fill it. It calls isModified to compare the form with the state,
 * apply to validate and store trimmed values, and disposeUIResources to drop the form.
 * settingsComponent is null before createComponent and after dispose, so the instance methods rely
 * on that order. getRegionSettings is static and reads SettingsState directly, not the form.
 */
package com.huawei.modelarts.config;

import com.huawei.modelarts.instance.Project;
import com.huawei.modelarts.instance.Region;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.JComponent;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ApplicationSettingsConfigurable implements SearchableConfigurable {
    private SettingsComponent settingsComponent;
    /**
     * Allows zero or more "a|b;" pairs followed by an optional last "a|b" pair, where no part
     * contains | or ;. "r1|id1;r2|id2" and "r1|id1;" match, while "r1|id1;r2" does not, because
     * "r2" lacks its second part.
     */
    private static final String REGION_REG = "(([^|;]+)\\|([^|;]+);)*(([^|;]+)\\|([^|;]+))?";
    /**
     * Uses the same pattern as regions, applied to "region-name|project" pairs.
     */
    private static final String PROJECT_REG = "(([^|;]+)\\|([^|;]+);)*(([^|;]+)\\|([^|;]+))?";
    /**
     * The limit is checked against the trimmed endpoint text.
     */
    private static final int MAX_ENDPOINT_LENGTH = 1000;

    @NotNull
    @Override
    public String getId() {
        return ("com.huawei.modelarts.config.ApplicationSettingsConfigurable");
    }

    @Nls(capitalization = Nls.Capitalization.Title)
    @Override
    public String getDisplayName() {
        return "ModelArts";
    }

    @Nullable
    @Override
    public JComponent getPreferredFocusedComponent() {
        return settingsComponent.getPreferredFocusedComponent();
    }

    @Nullable
    @Override
    public JComponent createComponent() {
        settingsComponent = new SettingsComponent();
        return settingsComponent.getPanel();
    }

    @Override
    public boolean isModified() {
        SettingsState settings = SettingsState.getInstance();
        // The comparison uses the raw, untrimmed text, so a field that differs from the stored
        // value only by surrounding spaces still counts as modified.
        boolean isModified = !settingsComponent.getRegions().equals(settings.regions);
        isModified |= !settingsComponent.getProjects().equals(settings.projects);
        isModified |= !settingsComponent.getMaEndpoint().equals(settings.maEndpoint);
        isModified |= !settingsComponent.getIamEndpoint().equals(settings.iamEndpoint);
        isModified |= !settingsComponent.getObsEndpoint().equals(settings.obsEndpoint);
        return isModified;
    }

    @Override
    public void apply() throws ConfigurationException {
        // Validation runs before any field is written, so a rejected value leaves every stored
        // setting unchanged.
        checkConfig();
        SettingsState settings = SettingsState.getInstance();
        settings.regions = settingsComponent.getRegions().trim();
        settings.projects = settingsComponent.getProjects().trim();
        settings.maEndpoint = settingsComponent.getMaEndpoint().trim();
        settings.iamEndpoint = settingsComponent.getIamEndpoint().trim();
        settings.obsEndpoint = settingsComponent.getObsEndpoint().trim();
    }

    private void checkConfig() throws ConfigurationException {
        // The checks run in a fixed order and only the first failure is reported: regions,
        // projects, the three emptiness checks, then the three length checks.
        if (settingsComponent.getRegions().trim().isEmpty()) {
            throw new ConfigurationException("Region(s) can not be empty.");
        }
        // Any letter case of "default" skips the format check, so "DEFAULT" is accepted as is.
        if (!settingsComponent.getRegions().trim().equalsIgnoreCase("default")&&
                !Pattern.matches(REGION_REG, settingsComponent.getRegions().trim())) {
            throw new ConfigurationException("Region(s) not in the right format.");
        }
        if (settingsComponent.getProjects().trim().isEmpty()) {
            throw new ConfigurationException("Project(s) can not be empty.");
        }
        if (!settingsComponent.getProjects().trim().equalsIgnoreCase("default")&&
                !Pattern.matches(PROJECT_REG, settingsComponent.getProjects().trim())) {
            throw new ConfigurationException("Project(s) not in the right format.");
        }
        if (settingsComponent.getMaEndpoint().trim().isEmpty()) {
            throw new ConfigurationException("ModelArts Endpoint can not be empty.");
        }
        if (settingsComponent.getObsEndpoint().trim().isEmpty()) {
            throw new ConfigurationException("OBS Endpoint can not be empty.");
        }
        if (settingsComponent.getIamEndpoint().trim().isEmpty()) {
            throw new ConfigurationException("IAM Endpoint can not be empty.");
        }
        // For example, an endpoint of 1001 characters after trimming fails here, while one of 1000
        // passes.
        if(settingsComponent.getMaEndpoint().trim().length() > MAX_ENDPOINT_LENGTH) {
            throw new ConfigurationException("ModelArts Endpoint length can not exceed " + MAX_ENDPOINT_LENGTH + ".");
        }
        if(settingsComponent.getObsEndpoint().trim().length() > MAX_ENDPOINT_LENGTH) {
            throw new ConfigurationException("OBS Endpoint length can not exceed " + MAX_ENDPOINT_LENGTH +".");
        }
        if(settingsComponent.getIamEndpoint().trim().length() > MAX_ENDPOINT_LENGTH) {
            throw new ConfigurationException("IAM Endpoint length can not exceed " + MAX_ENDPOINT_LENGTH +".");
        }
    }

    /**
     *  回显配置项
     */
    @Override
    public void reset() {
        SettingsState settings = SettingsState.getInstance();
        settingsComponent.setRegions(settings.regions);
        settingsComponent.setProjects(settings.projects);
        settingsComponent.setMaEndpoint(settings.maEndpoint);
        settingsComponent.setIamEndpoint(settings.iamEndpoint);
        settingsComponent.setObsEndpoint(settings.obsEndpoint);
    }

    /**
     *  释放资源
     */
    @Override
    public void disposeUIResources() {
        settingsComponent = null;
    }

    /**
     * Builds one Region per region name from the stored settings. Each region has its id from
     * regions, the flag Boolean.TRUE and, when projects lists it, its project set. For example,
     * regions "r1|id1;r2|id2" with projects "r1|p1;r1|p2" gives r1 with projects p1 and p2, and r2
     * built without projects.
     */
    public static Set<Region> getRegionSettings(){
        String regions = SettingsState.getInstance().regions;
        Map<String, String> regionsSettingMap = new HashMap<>();
        // StringUtils.split drops empty tokens, so a trailing ";" yields no extra entry. Only the
        // first two "|" parts of each entry are used.
        Arrays.stream(StringUtils.split(regions,";")).forEach(x->{
            // A region name listed twice keeps the id from its last entry, because put overwrites
            // the earlier one.
            regionsSettingMap.put(StringUtils.split(x,"|")[0].trim(), StringUtils.split(x,"|")[1].trim());
        });
        String projectsSetting = SettingsState.getInstance().projects;
        Map<String, Set<Project>> projectSettingsMap  = new HashMap<>();
        // With projects left as "default" in any letter case, no project sets are built, and every
        // region uses the constructor without projects.
        if(!"default".equalsIgnoreCase(projectsSetting)){
            Arrays.stream(StringUtils.split(projectsSetting, ";")).forEach(x->{
                String regionName = StringUtils.split(x, "|")[0].trim();
                String projectName = StringUtils.split(x, "|")[1].trim();
                // Entries are grouped by region name. A project whose region does not appear in
                // regions stays in this map but never reaches a Region, because the loop below
                // walks only regionsSettingMap.
                if(projectSettingsMap.get(regionName) == null){
                    Set<Project> projects = new HashSet<>();
                    projects.add(new Project(projectName));
                    projectSettingsMap.put(regionName, projects);
                } else {
                    projectSettingsMap.get(regionName).add(new Project(projectName));
                    }
                });
        }
        Set<Region> regionSet = new HashSet<>();
        for (Map.Entry<String, String> entry : regionsSettingMap.entrySet()) {
            Region region;
             if(projectSettingsMap.containsKey(entry.getKey())) {
                 region = new Region(entry.getKey(), entry.getValue(), Boolean.TRUE, projectSettingsMap.get(entry.getKey()));
             }else{
                 region = new Region(entry.getKey(), entry.getValue(), Boolean.TRUE);
             }
             regionSet.add(region);
        }
        return regionSet;
    }
}
