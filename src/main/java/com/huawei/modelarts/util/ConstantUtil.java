/*
 * Shared constants: hint texts for OBS and NAS path fields, names of IDE settings files paired
 * with the component read from each, job and connection status words, and property keys. Also a
 * few public mutable static fields for scheduled tasks and a delete flag, which are shared by
 * every project in the IDE process.
 */
package com.huawei.modelarts.util;

import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

/**
 * ConstantUtil
 *
 */
public class ConstantUtil {
    /**
     * The hints show the expected path forms: an OBS path starts with a slash and the bucket name,
     * and a NAS path takes host:path form.
     */
    public static final String OBS_PATH_HINT_TEXT = "please input OBS path. For example: /modelarts_bucket/training_out/";
    public static final String DATA_PATH_ON_OBS_HINT_TEXT = "please input OBS or SHARE OBS data path. For example: /modelarts_bucket/training_data/";
    public static final String NAS_PATH_HINT_TEXT = "please input nas path. For example: 10.123.10.123:/";
    public static final String NAS_DEST_PATH_HINT_TEXT = "please input nas dest path. For example: /home/work/nas";


    // 根据不同xml，决定读取里面的不同条目
    public static final String JDK_TABLE_XML = "jdk.table.xml";
    /**
     * Each file name here pairs with the component name at the same position in the next group.
     */
    public static final String SSH_CONFIGS_XML = "sshConfigs.xml";
    public static final String WEB_SERVERS_XML = "webServers.xml";
    public static final String DEPLOYMENT_XML = "deployment.xml";

    /**
     * For example, jdk.table.xml holds the ProjectJdkTable component and deployment.xml holds
     * PublishConfigData.
     */
    public static final String JDK_TABLE_COMPONENT = "ProjectJdkTable";
    public static final String SSH_CONFIGS_COMPONENT = "SshConfigs";
    public static final String WEB_SERVERS_COMPONENT = "WebServers";
    public static final String DEPLOYMENT_COMPONENT = "PublishConfigData";

    public static final String CONFIGS = "configs";
    public static final String COMPONENT = "component";

    /**
     * The uppercase values are state names, while the lowercase start and stop below are action
     * names.
     */
    public static final String RUNNING = "RUNNING";

    public static final String STOPPED = "STOPPED";

    public static final String START = "start";

    public static final String STOP = "stop";

    public static final String START_FAILED = "START_FAILED";

    public static final String CREATE_FAILED = "CREATE_FAILED";

    public static final String MODEL_ARTS_REMOTE_NAME = "ModelArtsRemoteName";

    // 记录每个项目的key
    public static final String MODEL_ARTS_REMOTE_ID = "MODEL_ARTS_REMOTE_ID";

    // 远程连接Terminal的TabName的PROPERTY_KEY值
    public static final String WIDGET_REMOTE_TEXT_ID = "WidgetTextID";

    // 远程连接Terminal的IconName的PROPERTY_KEY值
    public static final String WIDGET_REMOTE_ICON_ID = "WidgetIconID";

    /**
     * IS_CONNECTING
     */
    public static final String IS_CONNECTING = " is connecting";

    /**
     * IS_CONNECTED
     */
    public static final String IS_CONNECTED = " is connected";

    /**
     * IS_DISCONNECTED
     */
    public static final String IS_DISCONNECTED = " is disconnected";
    /**
     * 登陆页面过滤的post请求
     */
    public static final String FLAG_MODEL_ARTS = "ModelArts";

    // 定时器执行间隔，4小时（毫秒）
    public static final long DURATION_TIME = 4 * 3600 * 1000L;

    /**
     * Public, static and mutable, so any class can replace it; a single future is shared across
     * projects.
     */
    public static ScheduledFuture scheduledFuture;

    /**
     * Futures per project, keyed by Project in a plain HashMap that any class can read or change.
     */
    public static Map<Project, ScheduledFuture> scheduledFutureProjectMap = new HashMap<>();

    // 专属资源池排他，只有在删除过程中，其他请求才需要等待
    public static boolean deleteFlag = true;

}
