// Stand-in for the IntelliJ Platform API (the host IDE, not available here): host folders.
package com.intellij.openapi.application;

import java.io.File;

/** The host's configuration folder: system property {@code idea.config.path}, else ~/.modelarts-host/config. */
public class PathManager {
    public static String getConfigPath() {
        String path = System.getProperty("idea.config.path",
                System.getProperty("user.home") + File.separator + ".modelarts-host" + File.separator + "config");
        new File(path).mkdirs();
        return path;
    }

    public static String getOptionsPath() {
        File options = new File(getConfigPath(), "options");
        options.mkdirs();
        return options.getPath();
    }
}
