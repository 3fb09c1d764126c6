package com.huawei.modelarts.instance;

import java.util.Objects;

/**
 * A cloud project name configured for a region in the settings. Two projects with the same name
 * are equal, so a set keeps each name once.
 */
public class Project {
    private String projectName;

    public Project(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectName() {
        return projectName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Project && Objects.equals(projectName, ((Project) o).projectName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(projectName);
    }

    @Override
    public String toString() {
        return projectName;
    }
}
