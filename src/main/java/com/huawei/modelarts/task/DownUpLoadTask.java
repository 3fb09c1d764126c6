/*
 * Runs one background transfer between local files and an OBS bucket: type 0 uploads and type 1
 * downloads, and any other value does nothing. Each constructor builds a map from object key to
 * local File and fills a queue with the keys. The upload and download paths each pick a Roma or an
 * Hec route from the stored credential. Every route polls keys from the shared queue until it is
 * empty or the indicator is cancelled, and it updates the progress fraction as it goes. Errors
 * pass through printError, which sets fail, and the final summary message reads that flag.
 */
package com.huawei.modelarts.task;

import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.service.ObsService;
import com.huawei.modelarts.util.ViewPrint;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.obs.services.ObsClient;
import com.obs.services.exception.ObsException;
import com.obs.services.model.GetObjectRequest;
import com.obs.services.model.ObsObject;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.ProgressStatus;
import com.obs.services.model.PutObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 上传或下载OBS文件
 *
 */
public class DownUpLoadTask extends Task.Backgroundable {
    private static Logger logger = Logger.getInstance(DownUpLoadTask.class);

    /**
     * Holds the object keys not yet handled; each transfer loop polls from it, so a cancel takes
     * effect between files and keys left after an abort stay queued.
     */
    private ConcurrentLinkedQueue<String> queue;

    /**
     * Kept as a double so the progress division is not integer division; it holds the starting
     * file count and never changes.
     */
    private double total;

    private String obsBucket;

    private Map<String, File> fileList;

    private ConsoleView view;

    /**
     * Only printError sets this; the upload and download summaries and isFail read it, so one
     * failed file marks the whole task failed.
     */
    private boolean fail;

    /**
     * 0 selects upload and 1 selects download in run; printError labels every value other than 0
     * as Download.
     */
    private int type;

    private boolean overWrite;
    /**
     * 构造函数
     *
     * @param project        项目信息
     * @param obsPath        下载存储的桶
     * @param fileMap        本地文件和OBS映射关系
     * @param view           日志输出窗口
     * @param type           文件上传还是下载标志
     * @param isCanOverWrite 同名文件是否允许替换
     */
    public DownUpLoadTask(Project project, String obsPath, Map<String, String> fileMap, ConsoleView view, int type,
                          boolean isCanOverWrite) {
        super(project, "Downloading from OBS", false, PerformInBackgroundOption.ALWAYS_BACKGROUND);
        //获取本次OBS文件下载存储的桶
        this.obsBucket = obsPath.split("/")[1];
        // Keys of fileMap are full OBS paths. With obsPath "/bucket/dir", the split gives "",
        // "bucket", "dir", so obsBucket is "bucket". A key "/bucket/a/b.py" then loses its first 8
        // characters (6 + 2 slashes) and becomes object key "a/b.py". Keys that become equal after
        // stripping collapse into one map entry.
        this.fileList = new HashMap<>();
        //获取OBS文件路径，并与本地存储路径建立映射关系
        fileMap.entrySet().stream().forEach(entry
                -> fileList.put(entry.getKey().substring(obsBucket.length() + 2), new File(entry.getValue())));
        this.queue = new ConcurrentLinkedQueue<>();
        // queue 存储的是OBS文件位置
        this.queue.addAll(fileList.keySet());
        // total 存储的是文件数量
        total = fileList.size();
        this.view = view;
        this.type = type;
        this.overWrite = isCanOverWrite;
        this.fail = false;
    }

    /**
     * 构造函数
     *
     * @param project        项目信息
     * @param canBeCancelled 是否可被取消
     * @param obsPath        OBS存储路径
     * @param fileList       文件列表
     * @param view           日志输出窗口
     * @param type           文件上传还是下载标志
     * @param isCanOverWrite 同名文件是否允许替换
     */
    public DownUpLoadTask(@Nullable Project project, boolean canBeCancelled, String obsPath, Map<String, File> fileList, ConsoleView view, int type, boolean isCanOverWrite) {
        // Unlike the other constructor, this one uses the map's keys as object keys unchanged and
        // keeps the given map itself, and the caller decides whether the task can be cancelled.
        super(project, "Downloading from OBS", canBeCancelled, PerformInBackgroundOption.ALWAYS_BACKGROUND);
        this.fileList = fileList;
        //获取OBS文件存储队列
        this.queue = new ConcurrentLinkedQueue<>();
        queue.addAll(fileList.keySet());
        //文件数量
        total = fileList.size();
        this.view = view;
        this.type = type;
        this.overWrite = isCanOverWrite;
        // Takes the second slash-separated part of obsPath; a path with no slash, such as
        // "bucket", yields a one-element array and this index throws.
        this.obsBucket = obsPath.split("/")[1];
        this.fail = false;
    }

    /**
     * 上传文件
     *
     * @param progressIndicator 进度条
     */
    private void uploadFile(@NotNull ProgressIndicator progressIndicator) {
        ViewPrint.info("Begin to upload file to OBS.", view);
        // Returning early here skips the success or failure summary, so an empty upload reports
        // only that there is nothing to send.
        if (queue.isEmpty()) {
            ViewPrint.info("No file to upload.", view);
            return;
        }

        // The stored credential decides the route; the summary below is printed the same way
        // whichever route ran.
        if (SingleInstance.getInstance().getCredential().isRoma()) {
            uploadRoma(progressIndicator);
        } else {
            uploadHec(progressIndicator);
        }

        // A cancel is reported ahead of the fail flag, so a cancelled task that also hit an error
        // shows only the cancel message.
        if (progressIndicator.isCanceled()) {
            ViewPrint.error("OBS file upload task is canceled.", view);
        } else {
            ViewPrint.info("Upload file to OBS " + (fail ? "failed." : "success."), view);
        }
    }

    private void uploadRoma(ProgressIndicator progressIndicator) {
        //获取桶ID
        String s3BucketId = ObsService.getRomaS3BucketId(obsBucket);
        // Without a bucket id no file is attempted; printError marks the task failed and all keys
        // stay in the queue.
        if (s3BucketId == null) {
            printError("Failed to get bucket id of roma bucket " + obsBucket);
            return;
        }
        try {
            //上传地址
            String uploadRomaUrl = ObsService.getUploadRomaUrl(s3BucketId, obsBucket);
            // The catch sits outside the loop, so an exception on any file ends the whole upload
            // and the remaining keys are not tried.
            while (!progressIndicator.isCanceled() && !queue.isEmpty()) {
                String objectKey = queue.poll();
                // The fraction counts files finished before the current one. With total 4, the
                // first poll leaves size 3 and gives 1 - 4/4 = 0; the last poll leaves size 0 and
                // gives 1 - 1/4 = 0.75.
                progressIndicator.setFraction(1 - ((queue.size() + 1) / total));
                ObsService.uploadSingleFileToRoma(objectKey, fileList.get(objectKey), uploadRomaUrl,view);
            }
        } catch (Exception e) {
            printError(e.getMessage());
        }
    }

    /**
     * 上传文件到弹性云服务器
     *
     * @param progressIndicator 进度条
     */
    private void uploadHec(@NotNull ProgressIndicator progressIndicator) {
        //OBS服务初始化
        ObsClient obsClient = ObsService.getObsClient(SingleInstance.getInstance().getCredential());
        // An ObsException on any file stops the loop for all remaining keys; the finally block
        // closes the client whether the loop ends normally or by any exception.
        try {
            //循环存储文件
            while (!progressIndicator.isCanceled() && !queue.isEmpty()) {
                String objectKey = queue.poll();
                progressIndicator.setFraction(1 - ((queue.size() + 1) / total));
                PutObjectRequest putObjectRequest = new PutObjectRequest(obsBucket, objectKey);
                putObjectRequest.setFile(fileList.get(objectKey));
                // The listener prints an upload percentage line each time the progress interval
                // set below is crossed.
                putObjectRequest.setProgressListener(new MyProgressListener(obsBucket, objectKey ,view));
                // 每传输1MB数据触发一次ProgressListener回调
                putObjectRequest.setProgressInterval(1024 * 1024);
                obsClient.putObject(putObjectRequest);
            }
        } catch (ObsException e) {
            String errorMsg = "ObsException response code :" + e.getResponseCode()
                    + ",response status: " + e.getResponseStatus();
            printError(errorMsg);
        } finally {
            //关闭OBS
            ObsService.closeObsClient(obsClient);
        }
    }

    private void printError(String errorMsg) {
        // Chooses the label for both the IDE log and the console line, then marks the task failed.
        String obsType = type == 0 ? "Upload" : "Download";
        logger.info("ModelArts ToolKit-ObsService-" + obsType + System.lineSeparator()
                + errorMsg);
        ViewPrint.error(obsType + " file exception: " + errorMsg, view);
        fail = true;
    }

    /**
     * 关闭输入输出流
     *
     * @param input       输入流
     * @param fos         输出流
     */
    private void closeResource(InputStream input, FileOutputStream fos) {
        // The input is closed before the output; an IOException from either close is logged and
        // not rethrown, so the caller's loop goes on.
        try {
            if (input != null) {
                input.close();
            }
            if (fos != null) {
                fos.close();
            }
        } catch (IOException e) {
            logger.info("ModelArts ToolKit-ObsService-downLoadOBSFile close resource IOException " + e.getMessage());
        }
    }

    /**
     * 下载弹性服务器文件
     *
     * @param progressIndicator 进度条
     * @param obsClient         弹性云服务实例
     */
    private void downLoadHecFiles(ProgressIndicator progressIndicator, ObsClient obsClient) {
        ViewPrint.info("Begin to download file from OBS.", view);
        // The buffer is reused for every file, and the streams and file are declared outside the
        // loop so the finally block and the error messages can reach them.
        byte[] buffer = new byte[4096];
        InputStream input = null;
        FileOutputStream fos = null;
        File file = null;
        //循环下载文件存储到本地
        while (!progressIndicator.isCanceled() && !queue.isEmpty()) {
            try {
                String objectKey = queue.poll();
                //进度回调
                progressIndicator.setFraction(1 - ((queue.size() + 1) / total));
                file = fileList.get(objectKey);
                //判断本地是否存在此文件
                if (needSkip(file)) {
                    continue;
                }
                //构建下载请求
                GetObjectRequest getObjectRequest = new GetObjectRequest(obsBucket, objectKey);
                getObjectRequest.setProgressListener(new MyProgressListener(objectKey,view));
                // Downloads report progress every 8 MB, while uploads report every 1 MB.
                getObjectRequest.setProgressInterval(8 * 1024 * 1024L);
                ObsObject obsObject = obsClient.getObject(getObjectRequest);
                input = obsObject.getObjectContent();
                fos = new FileOutputStream(file);
                //内容填充到本地
                int len;
                // Cancellation is checked per buffer, so a cancelled download stops mid-file and
                // its partial file is removed.
                while ((len = input.read(buffer)) != -1 && !progressIndicator.isCanceled()) {
                    fos.write(buffer, 0, len);
                }
                // The output stream is closed before delete so the file is no longer held open;
                // the finally block then closes it again, which does nothing on a closed stream.
                if (progressIndicator.isCanceled()) {
                    fos.close();
                    file.delete();
                }
            } catch (IOException e) {
                // Covers read and write errors and the getCanonicalPath call inside needSkip; the
                // error is recorded and the loop moves on to the next key.
                printError("file : " + file.getName() + ", exception: " + e.getMessage());
            } catch (ObsException e) {
                String errorMsg = "ObsException response code :" + e.getResponseCode()
                        + ",response status: " + e.getResponseStatus();
                printError("file : " + file.getName() + ", exception: " + errorMsg);
            } finally {
                //关闭下载流
                closeResource(input, fos);
            }
        }
    }

    /**
     * 判断文件是否需要跳过
     *
     * @param file 文件
     * @return true--跳过，false--不跳过
     */
    private boolean needSkip(File file) throws IOException {
        // An existing file is kept and skipped when overwrite is off. When overwrite is on it is
        // deleted first, so the download writes a fresh file.
        if (file.exists() && !overWrite) {
            ViewPrint.info("Local file " + file.getName() + " already exist and user choose not overwrite, so skip it.",
                    view);
            return true;
        }
        // If the old file cannot be removed, the file is skipped rather than written over, and the
        // task is not marked failed.
        if (file.exists() && !file.delete()) {
            ViewPrint.error("Can not delete old file : " + file.getCanonicalPath() + ", skip overwrite it.", view);
            logger.info("ModelArts ToolKit-ObsService-downLoadOBSFile Can not delete old file : " + file.getName() + System.lineSeparator());
            return true;
        }
        return false;
    }

    /**
     * 下载整体逻辑
     *
     * @param progressIndicator 进度条
     */
    private void downLoad(@NotNull ProgressIndicator progressIndicator) {
        // Uses the same credential test as upload to choose the route, and then prints the same
        // form of summary.
        if (SingleInstance.getInstance().getCredential().isRoma()) {
            downloadRoma(progressIndicator);
        } else {
            downloadHec(progressIndicator);
        }

        if (progressIndicator.isCanceled()) {
            ViewPrint.error("OBS file download task is canceled", view);
        } else {
            ViewPrint.info("Download file from OBS " + (fail ? "failed." : "success."), view);
        }
    }

    /**
     * 下载弹性服务器文件
     *
     * @param progressIndicator 进度栏
     */
    private void downloadHec(@NotNull ProgressIndicator progressIndicator) {
        // The client is created for this run and closed right after the download loop returns.
        ObsClient obsClient = ObsService.getObsClient(SingleInstance.getInstance().getCredential());
        downLoadHecFiles(progressIndicator, obsClient);
        ObsService.closeObsClient(obsClient);
    }

    /**
     * Each file's whole content comes back as one String, a character a byte (ISO-8859-1), and is
     * written back as those bytes.
     */
    private void downloadRoma(ProgressIndicator progressIndicator) {
        ViewPrint.info("Begin to download file from OBS.", view);
        FileOutputStream fos = null;

        File file = null;
        // The try sits inside the loop, so one failed file is reported and the loop goes on with
        // the next key.
        while (!progressIndicator.isCanceled() && !queue.isEmpty()) {
            try {
                String objectKey = queue.poll();
                //下载进度
                progressIndicator.setFraction(1 - ((queue.size() + 1) / total));
                file = fileList.get(objectKey);
                if (needSkip(file)) {
                    continue;
                }
                //桶存储文件
                String content = ObsService.downLoadRomaFile(obsBucket, objectKey);
                fos = new FileOutputStream(file);
                // Encoding with ISO-8859-1 maps each character back to the one byte it came from,
                // which restores the original content.
                fos.write(content.getBytes("ISO-8859-1"));
                // Prints a single 100% line after each file is written; this route reports no
                // intermediate progress.
                ViewPrint.info("\u2193 downloading " + obsBucket + "/" + objectKey +  " : " + 100 + "%", view);
            } catch (Exception e) {
                printError(e.getMessage());
                ViewPrint.error("Download " + file.getName() + " failed.", view);
            } finally {
                closeResource(null, fos);
            }
        }
    }

    @Override
    public void run(@NotNull ProgressIndicator progressIndicator) {
        // 执行上传或下载任务
        switch (type) {
            // 0 and 1 select upload and download; any other type ends run without output.
            case 0:
                uploadFile(progressIndicator);
                break;
            case 1:
                downLoad(progressIndicator);
                break;
            default:
                break;
        }
    }

    public boolean isFail() {
        return fail;
    }

    public String getObsBucket() {
        return obsBucket;
    }

    public ConsoleView getView() {
        return view;
    }

    /**
     * 监听类，用于输出上传下载进度
     */
    private static class MyProgressListener implements ProgressListener {
        private ConsoleView view;
        private String printStr;

        /**
         * The upload prefix includes the bucket, while the download prefix built below shows only
         * the object key.
         */
        MyProgressListener(String obsBucket, String objectKey, ConsoleView view) {
            this.view = view;
            printStr = "\u2191 uploading to " + "/" + obsBucket + "/" + objectKey + " : ";
        }

        MyProgressListener(String objectKey, ConsoleView view) {
            this.view = view;
            printStr = "\u2193 downloading " + objectKey + " : ";
        }

        @Override
        public void progressChanged(ProgressStatus status) {
            // The OBS client calls this at each progress interval set on the request, and every
            // call prints one console line.
            ViewPrint.info(printStr + status.getTransferPercentage() + "%", view);
        }
    }
}
