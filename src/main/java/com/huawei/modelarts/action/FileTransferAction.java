/*
 * Uploads local files to an OBS bucket path, or downloads from one, through a dialog opened by
 * this action. The direction comes from the action's presentation text, so one class serves both
 * menu entries. startTransfer validates the path with checkObsPath, which also sets the static
 * objectKey prefix that getFileList prepends to each upload key, so the check must run first. The
 * file map then goes to a DownUpLoadTask run by the progress manager, with mode 0 for upload and 1
 * for download.
 */
package com.huawei.modelarts.action;

import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.roma.Bucket;
import com.huawei.modelarts.service.GeneralService;
import com.huawei.modelarts.service.ObsService;
import com.huawei.modelarts.task.DownUpLoadTask;
import com.huawei.modelarts.ui.FileTransferDialog;
import com.huawei.modelarts.util.ViewPrint;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

public class FileTransferAction extends AnAction {
    /**
     * Object key prefix inside the bucket, shared by the static methods and rewritten by each
     * checkObsPath call; for an upload to "/bucket/data" it becomes "data/".
     */
    private static String objectKey;

    @Override
    public void actionPerformed(@NotNull AnActionEvent event) {
        Project project = event.getProject();
        if (project == null || StringUtils.isEmpty(project.getName())){
            GeneralService.showErrorDialog("Please open a project first.");
            return;
        }

        if (!SingleInstance.getInstance().loginSuccess) {
            GeneralService.showErrorDialog("Please edit credential first.");
            return;
        }

        FileTransferDialog dialog = new FileTransferDialog(event);
        String title = isUpload(event) ? "Upload File to OBS" : "Download File from OBS";
        dialog.setTitle(title);
        dialog.pack();
        dialog.setSize(500, 230);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    public static boolean isUpload(@NotNull AnActionEvent e) {
        // Only the exact text "ModelArts Upload" counts as upload; any other text, null included,
        // selects download.
        return StringUtils.equals(e.getPresentation().getText(), "ModelArts Upload");
    }

    public static void startTransfer(@NotNull AnActionEvent e, String obsPath, String localPath) {
        ConsoleView view = SingleInstance.getInstance().getMAEventLogWindow(e.getProject()).getView();
        boolean isUpload = FileTransferAction.isUpload(e);
        if (!checkObsPath( obsPath, view, isUpload)) {
            return;
        }

        Map<String, File> fileList = new HashMap<>();
        if (isUpload) {
            // The selected path, without a trailing separator, is also the prefix that is stripped
            // from every key.
            getFileList(localPath, new File(localPath).getAbsolutePath(), fileList);
            DownUpLoadTask task = new DownUpLoadTask(e.getProject(), true, obsPath, fileList, view, 0, true);
            ProgressManager.getInstance().run(task);
        } else {
            boolean overwrite = false;
            // The download map goes into checkOBSFile empty and is then handed unchanged to the
            // task, so any entries it holds come from that call.
            if (ObsService.checkOBSFile( obsPath, localPath, fileList)) {
                int choice = GeneralService.showConfirmDialog("The file in OBS path already exists in local path. "
                        + "Do you want to overwrite it");
                // Only Yes means overwrite; closing the dialog or any other
                // choice keeps local files.
                overwrite = choice == JOptionPane.YES_OPTION;
            }
            DownUpLoadTask task = new DownUpLoadTask(e.getProject(), true, obsPath, fileList, view, 1, overwrite);
            ProgressManager.getInstance().run(task);
        }
    }

    /**
     * Maps object keys to local files. A selected file is keyed by its name alone: objectKey
     * "data/" and C:\x\a.txt give "data/a.txt". Files under a selected directory are keyed by
     * their path relative to pre, with backslashes turned into slashes, so pre /home/u/proj and
     * /home/u/proj/src/m.py give "data/src/m.py".
     */
    private static void getFileList(String localPath, String pre, Map<String, File> fileList) {
        File file = new File(localPath);
        if (file.isFile()) {
            String[] upFileKey = file.getAbsolutePath().replaceAll("\\\\", "/").split("/");
            fileList.put(objectKey + upFileKey[upFileKey.length - 1], file);
        } else if (file.isDirectory()) {
            File[] files = new File(localPath).listFiles();
            // listFiles returns null for a directory that cannot be read, and then nothing is
            // added.
            if (files == null) {
                return;
            }
            for (File f : files) {
                if (f.isDirectory()) {
                    try {
                        getFileList(f.getAbsolutePath(), pre, fileList);
                    } catch (Exception e) {
                        // A subdirectory whose listing throws is skipped, and the remaining
                        // entries are still listed.
                        continue;
                    }
                } else {
                    fileList.put(objectKey + f.getAbsolutePath().replaceAll("\\\\", "/").substring(pre.length() + 1), f);
                }
            }
        }
    }

    private static boolean checkObsPath( String obsPath, ConsoleView view, boolean isUpload) {
        // Split with limit 3: "/bucket/a/b.txt" gives "", "bucket" and "a/b.txt", so index 1 is
        // the bucket and index 2 keeps any further slashes. A path with no slash yields one
        // element and is rejected.
        String[] bucketNameAndPath = obsPath.split("/",3);
        if (bucketNameAndPath.length < 2) {
            ViewPrint.error("The OBS path can not be empty, and must start with / .", view);
            return false;
        }

        Bucket bucket = new Bucket();
        String bucketName = bucketNameAndPath[1];
        try {
            if (!ObsService.isBucketExist(bucketName, bucket)) {
                ViewPrint.error("The bucket " + bucketName + " does not exist. Please enter the correct bucket name.", view);
                return false;
            }
        } catch (Exception e) {
            ViewPrint.error("Check obs bucket catch exception: " + e.getMessage(), view);
            return false;
        }

        objectKey = bucketNameAndPath.length == 3 ? bucketNameAndPath[2] : "";
        if (isUpload) {
            if (!obsPath.endsWith("/")) {
                // A bucket-only path keeps the empty prefix, so keys start at the bucket root.
                objectKey = objectKey.isEmpty() ? objectKey : objectKey + "/";
                obsPath = obsPath + "/";
                FileTransferDialog.setObsPath(obsPath);
            }
        } else {
            // On download, a bucket-only path skips both checks. A path without a trailing slash
            // must name an existing object, and one ending in a slash must be a directory holding
            // at least one object.
            if (bucketNameAndPath.length == 3) {
                if (!obsPath.endsWith("/") && !ObsService.isFileExist(bucketName,bucket.getId(), objectKey)) {
                    ViewPrint.error("The OBS file " + obsPath + " does not exist. Please enter the correct file path.", view);
                    return false;
                }
                if (obsPath.endsWith("/")) {
                    // The directory check fetches a separate bucket id only for Roma credentials
                    // and passes null otherwise, instead of reusing the id held by the bucket
                    // object.
                    String bucketId = SingleInstance.getInstance().getCredential().isRoma() ?
                            ObsService.getRomaS3BucketId(bucketName) : null;
                    if (!ObsService.isDirNotEmpty(bucketName,bucketId, objectKey)) {
                        ViewPrint.error("The OBS directory " + obsPath + " is empty. Please enter the correct directory path.", view);
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
