/*
 * Reads the plugin's cloud type from a properties resource on the classpath. Only values that
 * match a CloudTypeEnum constant are accepted; anything else falls back to HEC.
 */
package com.huawei.modelarts.util;

import com.huawei.modelarts.instance.CloudTypeEnum;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.diagnostic.Logger;

import java.io.InputStream;
import java.util.Properties;

public class PropertyUtil {
    private static Logger logger = Logger.getInstance(PropertyUtil.class);

    private static final String DEFAULT_CLOUD_TYPE = CloudTypeEnum.HEC.toString();

    private PropertyUtil() {
    }

    /**
     * The "cloudType" value is returned only when it equals some constant's toString(). An absent
     * key gives null, which matches no constant, so HEC is returned. A missing resource passes
     * null to Properties.load, which throws; the exception is logged and HEC is returned as well.
     */
    public static String getCloudTypeFromFile(String fileName) {
        try (InputStream inputStream = PropertyUtil.class.getClassLoader().getResourceAsStream(fileName)) {
            Properties prop = new Properties();
            prop.load(inputStream);
            String cloudType = prop.getProperty("cloudType");

            for (CloudTypeEnum type : CloudTypeEnum.values()) {
                if (type.toString().equals(cloudType)) {
                    return cloudType;
                }
            }
            // Default HEC
            return DEFAULT_CLOUD_TYPE;
        } catch (Exception ex) {
            logger.info("Get cloud type error from plugin property file. " + ex.getMessage());
        }
        return DEFAULT_CLOUD_TYPE;
    }

    public static void enableRemotePlugin() {
        String edition = ApplicationNamesInfo.getInstance().getEditionName();
        if (edition != null && edition.contains("Community")) {
            ActionManager actionManager = ActionManager.getInstance();
            ActionGroup action = (ActionGroup) actionManager.getAction("MAToolkit.Remote");
        }
    }

}
