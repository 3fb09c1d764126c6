/*
 * Static helpers for a training-job configuration. They validate and normalize the OBS paths in a
 * Config, derive the job's output, log and code locations on OBS from local paths relative to the
 * module, and create the log folder. processObsJobConfig runs these steps in a set order.
 * checkObsConfig must run first because it rewrites the OBS path into the '/bucket/dir/' form that
 * setDirConfig and createLogDir then slice. Other helpers convert parameter lists to and from
 * 'label=value;' strings, format durations, build timestamped names, open links in the browser and
 * keep a connection id per project in a static map.
 */
package com.huawei.modelarts.util;

import com.huawei.modelarts.instance.Credential;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.roma.Bucket;
import com.huawei.modelarts.instance.train.Config;
import com.huawei.modelarts.instance.train.ExclusivePool;
import com.huawei.modelarts.instance.train.Parameter;
import com.huawei.modelarts.service.CredentialService;
import com.huawei.modelarts.service.ObsService;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * ConfigUtil
 *
 */

public class ConfigUtil {
    /**
     * Connection id per open project, keyed by Project; an entry stays until
     * removeCurrentProjectConnectId is called, and a project with no entry reads as an empty
     * string.
     */
    private static Map<Project, String> mapConnectId = new HashMap<>();

    /**
     * getCurrentProjectConnectId
     *
     * @param project
     * @return
     */
    public static String getCurrentProjectConnectId(Project project) {
        if (mapConnectId.containsKey(project)) {
            return mapConnectId.get(project);
        }
        return "";
    }

    /**
     * setCurrentProjectConnectId
     *
     * @param project
     * @param id
     */
    public static void setCurrentProjectConnectId(Project project, String id) {
        mapConnectId.put(project, id);
    }

    /**
     * removeCurrentProjectConnectId
     *
     * @param project
     */
    public static void removeCurrentProjectConnectId(Project project) {
        mapConnectId.remove(project);
    }

    /**
     * convert List<Parameter> to String
     *
     * @param parameters The List<Parameter>
     * @return A String
     */
    public static String convertListParameterToString(List<Parameter> parameters) {
        StringBuilder sb = new StringBuilder();
        // Pairs with a blank label or value are dropped, and each kept pair is followed by ';'.
        // For example a=1, b=(blank), c=3 builds 'a=1;c=3;'.
        if (CollectionUtils.isNotEmpty(parameters)) {
            for (Parameter parameter : parameters) {
                if (!StringUtils.isBlank(parameter.getLabel()) && !StringUtils.isBlank(parameter.getValue())) {
                    sb.append(parameter.getLabel() + "=" + parameter.getValue());
                    sb.append(";");
                }
            }
        }

        String parameterString = sb.toString();
        // A trailing ';' exists only when some pair was kept, so this step trims it and also turns
        // a null, empty or all-blank list into an empty string.
        return parameterString.endsWith(";") ? parameterString.substring(0, parameterString.length() - 1) : "";
    }

    /**
     * convert String to List<Parameter>
     *
     * @param parameterString The Parameter String
     * @return List<Parameter>
     */
    public static List<Parameter> convertStringToListParameter(String parameterString) {
        if (StringUtils.isBlank(parameterString)) {
            // Blank input gives null rather than an empty list, so callers must check for null.
            return null;
        }

        // StringUtils.split merges adjacent separators and drops empty tokens, so 'a=1;;b=2'
        // yields two entries.
        String[] parameters = StringUtils.split(parameterString, ";");
        if (parameters == null) {
            return null;
        }

        List<Parameter> parameterList = new ArrayList<>();
        for (String oneParameterString : parameters) {
            String[] labelValue = StringUtils.split(oneParameterString, "=");
            // entries without both a label and a value are skipped
            if (labelValue == null || labelValue.length < 2) {
                continue;
            }
            String label = labelValue[0];
            // Only the first two '=' parts count, so 'k=x=y' keeps label k and value x, while 'k='
            // splits to one token and is skipped above.
            String value = labelValue[1];
            if (StringUtils.isNotBlank(label) && StringUtils.isNotBlank(value)) {
                Parameter parameter = new Parameter();
                // Label and value are trimmed, so ' lr = 0.1 ' becomes label lr and value 0.1.
                parameter.setLabel(label.trim());
                parameter.setValue(value.trim());
                parameterList.add(parameter);
            }
        }

        return parameterList;
    }

    /**
     * getCodeFolder
     *
     * @param modulePath module 目录
     * @param filePath 文件路径
     * @return String module下的路径，或其下的1层的目录
     * @throws IOException
     */
    public static String getCodeFolder(String modulePath, String filePath) throws IOException {
        File dir = new File(modulePath);
        File file = new File(filePath);
        String moduleDir = dir.getCanonicalPath();
        // A file directly inside the module resolves to the module directory itself.
        if (file.getParentFile().getCanonicalPath().equals(moduleDir)) {
            return moduleDir;
        }

        // Otherwise this climbs until the parent is the module, which yields the top-level folder:
        // module /m and file /m/src/a/b.py give /m/src. Canonical paths make '..' segments compare
        // equal.
        while (!file.getParentFile().getCanonicalPath().equals(moduleDir)) {
            file = file.getParentFile();
        }

        return file.getCanonicalPath();
    }

    /**
     * convert the duration time to string
     *
     * @return the duration string
     */
    public static String convertToTime(long duration) {
        // Time: ms -- hh:mm:ss
        if (duration <= 0) {
            // Zero and negative durations both show as zero time.
            return "00:00:00";
        }
        // millisecond -- second
        long totalSecond = duration / 1000;
        // count hour
        long hour = totalSecond / 3600;
        // count minute
        long minute = (totalSecond % 3600) / 60;
        // count second
        long second = totalSecond - hour * 3600 - minute * 60;
        // Milliseconds below a second are dropped. For example, 3725000 ms is 3725 s, which is 1
        // hour, 2 minutes and 5 seconds, giving 01:02:05. Hours are not wrapped at 24, so 90000000
        // ms gives 25:00:00.
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * Returns null on success or the first error message. The Config is changed in place even when
     * a later step fails.
     */
    public static String processObsJobConfig(Config config, String modulePath, Project project) {
        if (config == null || modulePath == null || project == null) {
            return "Parameter is invalid";
        }

        String errorMsg = checkObsConfig(config);
        if (!StringUtils.isEmpty(errorMsg)) {
            return errorMsg;
        }
        // This runs only after the check passed, because it appends the job name to the normalized
        // obsPath, which by then ends with '/'.
        setDirConfig(config, modulePath, project);

        // Log folder creation is skipped for HCS credentials.
        if (!SingleInstance.getInstance().getCredential().isHcs()){
            // 默认在obs上自动生成log文件夹
            errorMsg = createLogDir(config);
            if (!StringUtils.isEmpty(errorMsg)) {
                return errorMsg;
            }
        }

        return null;
    }

    /**
     * Check the OBS path and the data path of the configuration.
     *
     * @param config
     * @return error message, or null when the check passes
     */
    public static String checkObsConfig(Config config) {
        Credential credential = SingleInstance.getInstance().getCredential();
        // The region name only goes into error messages.
        String region = CredentialService.getRegionNameById(credential.getRegion());

        String obsPath = config.getObsPath();

        // The first path segment is the bucket, so '/mb/out/' and 'mb/out' both split into mb and
        // out.
        String[] obsPathArray = StringUtils.split(obsPath, '/');
        String obsBucket = obsPathArray[0];
        // isBucketExist fills this Bucket, and its id is read after the call; the same object is
        // reused for the data bucket below.
        Bucket bucket = new Bucket();
        try {
            if (!ObsService.isBucketExist(obsBucket, bucket)) {
                String errorMsg = "Check config '" + config.getObsBucketLabel()
                    + "' failed. Can not find bucket in region " + region
                    + ", please create it first or use an existed bucket.";

                if (!SingleInstance.getInstance().getCredential().isHcs()){
                    errorMsg += System.lineSeparator() + ObsService.getViewAddress(credential); // 检查失败后显示OBS地址
                }

                return errorMsg;
            }
        } catch (Exception e) {
            return "Check obs bucket catch exception: " + e.getMessage();
        }

        // These updates happen before the data path is checked, so a later failure leaves the
        // Config with its OBS path already normalized.
        config.setObsBucket(obsBucket);
        config.setObsBucketId(bucket.getId());

        String obsPathWithoutBucket = convertArrayToStringWithoutFirstElement(obsPathArray);
        // The path is rebuilt as '/bucket/rest/' because every remaining segment gets a trailing
        // slash: 'mb/out' becomes '/mb/out/', and a bare 'mb' becomes '/mb/'.
        config.setObsPath("/" + obsBucket + "/" + obsPathWithoutBucket);

        // -----------------文件夹-----------------
        // 检查directory on obs
        String dataDirOnObs = config.getDataDirOnObs();
        String[] dataPathArray = StringUtils.split(dataDirOnObs, '/');
        String dataPathBucket = dataPathArray[0];
        try {
            if (!ObsService.isBucketExist(dataPathBucket, bucket)) {
                return "Check config '" + config.getDataDirOnObsLabel() + "' failed. Can not find bucket in region "
                    + region + ", please create it first and then upload your training data to it.";
            }
        } catch (Exception e) {
            return "Check obs bucket catch exception: " + e.getMessage();
        }
        config.setDataDirOnObsBucketId(bucket.getId());

        String dataPathWithoutBucket = convertArrayToStringWithoutFirstElement(dataPathArray);
        // The emptiness check is skipped when the data path names only a bucket.
        if (StringUtils.isNotBlank(dataPathWithoutBucket) && (!ObsService.isDirNotEmpty(dataPathBucket,
            config.getDataDirOnObsBucketId(), dataPathWithoutBucket))) {
            return "Check config '" + config.getDataDirOnObsLabel() + "' failed. Directory is not exist in region "
                + region + " or directory is empty, please create it first and then upload your training data to it.";
        }
        // This path is normalized the same way as the OBS path, with a leading and a trailing
        // slash.
        config.setDataDirOnObs("/" + dataPathBucket + "/" + dataPathWithoutBucket);
        return null;
    }

    /**
     * Returns false, without throwing, for an empty path, an unknown bucket or a missing object;
     * exceptions from ObsService pass through.
     */
    public static boolean checkObsFileExist(String path) throws Exception {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        String[] pathArray = StringUtils.split(path, '/');
        if (pathArray == null || pathArray.length == 0) {
            return false;
        }
        Bucket romaBucket = new Bucket();
        String bucketName = pathArray[0];
        if (!ObsService.isBucketExist(bucketName, romaBucket)) {
            return false;
        }
        String filePathWithoutBucket = convertArrayToStringWithoutFirstElement(pathArray);
        // The join adds a trailing slash, which is removed here, so '/mb/a/b.txt' looks up key
        // 'a/b.txt' in bucket mb.
        filePathWithoutBucket = StringUtils.removeEnd(filePathWithoutBucket, "/");
        return ObsService.isFileExist(bucketName, romaBucket.getId(), filePathWithoutBucket);
    }

    /**
     * Every OBS location hangs off prefix = obsPath + job name. For example, '/mb/out/' and job j1
     * give '/mb/out/j1/output/' and '/mb/out/j1/log/'.
     */
    private static void setDirConfig(Config config, String modulePath, Project project) {
        // 取当前选择的项目下的相对路径
        String jobName = SingleInstance.getInstance().getJob(project).getConfiguration().getJobName();
        // OBS的相关path
        String prefix = config.getObsPath() + jobName;
        config.setTrainOutputDirOnObs(prefix + "/output/");
        config.setTrainOutputLogDirOnObs(prefix + "/log/");
        // The code directory and the custom code directory exclude each other, because setting one
        // clears the other's OBS path. When both are filled, the custom one wins since it is
        // handled second.
        if (!config.getCodeDirectoryLocal().isEmpty()) {
            // The local directory is taken relative to the module, with backslashes turned to
            // slashes. Module C:\m and code C:\m\src\train give '/mb/out/j1/code/src/train/'. A
            // directory equal to the module, or outside it, maps to '/code/' itself.
            String subStr = getSubPath(config.getCodeDirectoryLocal(), modulePath);
            if (subStr.isEmpty()) {
                config.setCodeDirOnObs(prefix + "/code/");
            } else {
                config.setCodeDirOnObs(prefix + "/code/" + convertToLinuxFormat(subStr) + "/");
            }
            config.setCustomCodeDirOnObs("");
        }
        if (!config.getCustomCodeDirectory().isEmpty()) {
            String subStr = getSubPath(config.getCustomCodeDirectory(), modulePath);
            if (subStr.isEmpty()) {
                config.setCustomCodeDirOnObs(prefix + "/code/");
            } else {
                config.setCustomCodeDirOnObs(prefix + "/code/" + convertToLinuxFormat(subStr) + "/");
            }
            config.setCodeDirOnObs("");
        }
        if (!config.getBootFilePathLocal().isEmpty()) {
            // The boot file keeps its path relative to the module under '/code/', with no trailing
            // slash.
            config.setBootFilePathOnObs(
                prefix + "/code/" + convertToLinuxFormat(getSubPath(config.getBootFilePathLocal(), modulePath)));
            config.setTrainOutputDirOnObs(prefix + "/output/");
            if (!SingleInstance.getInstance().getCredential().isHcs()){
                config.setTrainOutputLogDirOnObs(prefix + "/log/");
            }
        }
    }

    /**
     * Only a HEC API credential creates the folder; any other credential returns null without
     * calling OBS.
     */
    public static String createLogDir(Config config) {
        if (SingleInstance.getInstance().getCredential().isHecApi()){
            try {
                // The log path has the form '/bucket/.../log/', so skipping the bucket length plus
                // two characters drops the leading '/bucket/'. Bucket mb and '/mb/out/j1/log/'
                // give 'out/j1/log/'.
                ObsService.createObsDir(config.getObsBucket(),
                    config.getTrainOutputLogDirOnObs().substring(config.getObsBucket().length() + 2));
            } catch (Exception e) {
                return "Failed to create training log directory on OBS. Exception: " + e.getMessage();
            }
        }

        return null;
    }

    /**
     * Joins every segment except the first, each followed by '/'. [mb, out, j1] gives 'out/j1/',
     * and a single segment gives an empty string.
     */
    private static String convertArrayToStringWithoutFirstElement(String[] array) {

        StringBuilder sb = new StringBuilder();

        // 处理剩余元素，构建字符串
        boolean first = true; // 标记是否为第一个迭代
        for (String s : array) {
            if (first) {
                // 跳过第一个元素
                first = false;
            } else {
                // 为其他元素添加到 StringBuilder 中，后面加上 '/'
                sb.append(s).append("/");
            }
        }

        return sb.toString();
    }

    /**
     * A plain string prefix test. The returned part skips the separator after the module path. An
     * equal path, an empty argument or a path outside the module all give an empty string.
     */
    private static String getSubPath(String codePath, String modulePath) {
        if ((!StringUtils.isEmpty(codePath)) && (!StringUtils.isEmpty(modulePath)) && codePath
            .startsWith(modulePath)) {
            if (StringUtils.equals(codePath, modulePath)) {
                return "";
            } else {
                return codePath.substring(modulePath.length() + 1);
            }
        } else {
            return "";
        }
    }

    /**
     * getModuleDir
     *
     * @param module
     * @return
     */
    public static String getModuleDir(Module module) {
        if (module == null) {
            return "";
        }
        // The module directory is the grandparent of the module file.
        String moduleDir = module.getModuleFile().getParent().getParent().getCanonicalPath();
        // 如果是Windows的，则要进行转换
        if (SingleInstance.getInstance().isWinOS()) {
            // On Windows, forward slashes are turned into backslashes.
            return convertToWindowsFormat(moduleDir);
        }
        return moduleDir;
    }

    private static String convertToWindowsFormat(String text) {
        if (text == null) {
            return null;
        }
        return text.replace('/', '\\');
    }

    private static String convertToLinuxFormat(String text) {
        if (text == null) {
            return null;
        }
        return text.replace('\\', '/');
    }

    /**
     * 跳转网址
     *
     * @param url String
     */
    public static void linkToUrl(String url) {
        if (StringUtils.isBlank(url)) {
            return;
        }

        // Without desktop support, or when the browser launch throws IOException, the user sees a
        // warning dialog instead.
        if (!Desktop.isDesktopSupported()) {
            showLinkError(url);
            return;
        }
        Desktop desktop = Desktop.getDesktop();
        try {
            desktop.browse(URI.create(url));
        } catch (IOException e) {
            showLinkError(url);
        }
    }

    private static void showLinkError(String url) {
        JOptionPane.showMessageDialog(null, "Failed to launch the link: " + url,
            "Launch link error", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * generateName
     */
    public static String generateName(String prefix, String projectName, String nameRegex) {
        String suffix = getSuffix();
        String name = prefix + projectName + "-" + suffix;
        // A name the pattern rejects falls back to prefix plus timestamp and drops the project
        // name. The fallback is not checked again, and a null pattern accepts the first form.
        if (nameRegex != null && !Pattern.matches(nameRegex, name)) {
            name = prefix + suffix;
        }
        return name;
    }

    private static String getSuffix() {
        // The suffix is month-day-hour-minute, so names generated within the same minute get the
        // same suffix.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-HH-mm");
        return sdf.format(new Date());
    }

    public static String getPoolDescription(ExclusivePool pool){
        // A pool without an id gives an empty description.
        if (pool == null || pool.getPoolId() == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Dedicated Resource Pool:  ").append(pool.getPoolName());
        // Hardware details are added only for HEC API credentials, and the GPU part only when the
        // pool has GPUs. Cores and memory are appended with no space between them, as in '
        // CPU:8U32GiB'.
        if (SingleInstance.getInstance().getCredential().isHecApi()){
            if (pool.getInstances().getGpuNum() != 0) {
                sb.append(" GPU:" + pool.getInstances().getGpuNum() + "*" + pool.getInstances().getGpuType());
            }
            sb.append(" CPU:"+ pool.getInstances().getCoreNum() + "U").append(pool.getInstances().getMemory() + "GiB");
        }

        return sb.toString();
    }
}
