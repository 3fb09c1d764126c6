package com.huawei.modelarts.instance;

import java.util.HashSet;
import java.util.Set;

/**
 * A cloud region: the name shown to the user, the region id used in endpoints, whether it is
 * offered, and the projects configured for it (empty when none are configured).
 */
public class Region {
    private String regionName;

    private String regionId;

    private boolean enabled;

    private Set<Project> projects;

    public Region(String regionName, String regionId, boolean enabled) {
        this(regionName, regionId, enabled, new HashSet<>());
    }

    public Region(String regionName, String regionId, boolean enabled, Set<Project> projects) {
        this.regionName = regionName;
        this.regionId = regionId;
        this.enabled = enabled;
        this.projects = projects;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getRegionId() {
        return regionId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Set<Project> getProjects() {
        return projects;
    }

    @Override
    public String toString() {
        return regionName;
    }
}
