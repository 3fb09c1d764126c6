/*
 * Deploys a trained model as a real-time service from a background task, reporting each step to an
 * event log window. run builds a model description from the job version info, imports it, and
 * polls until it is published. It then requests a deployment with the configured spec, instance
 * count, environment and optional auto-stop hours, and polls the service until it leaves the
 * deploying state. A failing step prints its error and returns; a failed deployment first deletes
 * the imported model. onFinished releases ModelService resources for the project after run ends.
 */
package com.huawei.modelarts.task;

import com.huawei.modelarts.instance.JobModel;
import com.huawei.modelarts.instance.MAEventLogWindow;
import com.huawei.modelarts.instance.ResponseMessage;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.deploy.DeployToServiceConfiguration;
import com.huawei.modelarts.instance.deploy.ModelDeploymentObj;
import com.huawei.modelarts.service.APIGService;
import com.huawei.modelarts.service.ModelService;
import com.huawei.modelarts.util.ViewPrint;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;

import java.net.HttpURLConnection;

import org.jetbrains.annotations.NotNull;

public class DeployModelTask extends Task.Backgroundable {

    private static final Logger logger = Logger.getInstance(DeployModelTask.class);

    private Project project;

    private DeployToServiceConfiguration configuration;

    private MAEventLogWindow logWindow;

    public DeployModelTask(MAEventLogWindow logWindow, Project project,
                           String title, boolean canBeCanceled,
                           PerformInBackgroundOption backgroundOption,
                           DeployToServiceConfiguration configuration) {
        super(project, title, canBeCanceled, backgroundOption);
        // Kept because onFinished needs the project for cleanup.
        this.project = project;
        this.configuration = configuration;
        this.logWindow = logWindow;
    }

    /**
     * Returns true on an empty config, a missing model_type, or failed serialization. As a side
     * effect it sets modelType on jobModel, which the body built in run depends on.
     */
    private boolean isJsonBodyFail(JobModel jobModel) {
        if (jobModel.getInitialConfig().equals("")) {
            ViewPrint.error("Please make sure config.json is in your model directory.", logWindow.getView());
            if (!SingleInstance.getInstance().getCredential().isHcs()) {
                ViewPrint.error("See model package specifications: https://support.huaweicloud.com/engineers-"
                        + "modelarts/modelarts_23_0091.html", logWindow.getView());
            }
            return true;
        }
        String modelType = ModelService.getModelType(jobModel.getInitialConfig());
        if (modelType.equals("")) {
            ViewPrint.error("Please make sure config.json has model_type config.", logWindow.getView());
            return true;
        }
        jobModel.setModelType(modelType);
        String body = ModelService.transJobModel2Str(jobModel);
        if (body.equals("")) {
            ViewPrint.error("Failed to transfer configuration to json.", logWindow.getView());
            return true;
        }
        return false;
    }

    /**
     * Treats any non-200 response, or a 200 response whose body yields no model id, as a failed
     * import and prints why.
     */
    private boolean isImportModelFail(ResponseMessage message) {
        if (message.getCode() != HttpURLConnection.HTTP_OK) {
            ViewPrint.error("Import model failed.", logWindow.getView());
            ViewPrint.error("Error code : " + message.getCode(), logWindow.getView());
            ViewPrint.error("Error message : " + message.getMessage(), logWindow.getView());
            return true;
        }

        String id = ModelService.getModelID(message.getMessage());
        if (id.equals("")) {
            ViewPrint.error("Parse import model response failed.", logWindow.getView());
            return true;
        }
        return false;
    }

    @Override
    public void run(@NotNull ProgressIndicator progressIndicator) {
        JobModel jobModel = new JobModel();
        // The model takes the service's name and is always imported as version 1.0.0.
        jobModel.setModelName(configuration.getServiceName());
        jobModel.setModelVersion("1.0.0");

        try {
            // Any exception here, whatever its cause, is reported as a missing config.json and
            // ends the task.
            ModelService.initJobModel(jobModel, configuration.getJobVersionInfo());
        } catch (Exception e) {
            logger.info("init model exception:" + e.getMessage());
            ViewPrint.error("Please make sure config.json is in your model directory.", logWindow.getView());
            if (!SingleInstance.getInstance().getCredential().isHcs()) {
                ViewPrint.error("See model package specifications: https://support.huaweicloud.com/engineers"
                        + "-modelarts/modelarts_23_0091.html", logWindow.getView());
            }
            return;
        }

        if (isJsonBodyFail(jobModel)) {
            return;
        }

        ViewPrint.info("Begin to import model.", logWindow.getView());
        // The body is serialized again; isJsonBodyFail has already checked that this gives a
        // non-empty string with modelType set.
        String body = ModelService.transJobModel2Str(jobModel);
        ResponseMessage message = APIGService.importJobModel(SingleInstance.getInstance().getCredential(), body);
        if (isImportModelFail(message)) {
            return;
        }
        // isImportModelFail has already confirmed that this id is non-empty.
        String id = ModelService.getModelID(message.getMessage());

        ViewPrint.info("Import model success.", logWindow.getView());
        ViewPrint.info("Begin to publish model.", logWindow.getView());

        // Only failed status requests advance times. While the model stays publishing, polling
        // continues every 3 s until the task is canceled.
        int times = 1;
        // times starts at 1, so the third failed status request makes it 4 and ends the loop.
        while (times <= 3) {
            // Checked before each request, so a canceled task stops polling within one 3 s
            // interval.
            if (progressIndicator.isCanceled()) {
                return;
            }
            message = APIGService.getDetailJobModel(SingleInstance.getInstance().getCredential(), id);
            if (message.getCode() != HttpURLConnection.HTTP_OK) {
                ViewPrint.error("Get model status failed.", logWindow.getView());
                // A code of 0 is left out of the output and only the message is shown.
                if (message.getCode() != 0) {
                    ViewPrint.error("Error code : " + message.getCode(), logWindow.getView());
                }
                ViewPrint.error("Error message : " + message.getMessage(), logWindow.getView());
                ViewPrint.error("Retry to get model status. Retry times: " + times, logWindow.getView());
                ++times;
            } else {
                String currentStatus = ModelService.getModelStatus(message.getMessage());
                if (currentStatus.equals("")) {
                    ViewPrint.error("Parse model status failed, please view status on the cloud.",
                            logWindow.getView());
                    return;
                }
                // 1 means publishing failed and 0 means published; any other value keeps polling
                // without advancing times.
                int published = ModelService.isModelPublished(currentStatus);
                if (published == 1) {
                    ViewPrint.error("Publish model failed.", logWindow.getView());
                    return;
                } else if (published == 0) {
                    ViewPrint.info("Publish model success.", logWindow.getView());
                    break;
                } else {
                    // any other value means the model is still publishing
                    ViewPrint.info("Model is publishing, please wait...", logWindow.getView());
                }
            }
            // Sleeps 3 s after every outcome that neither breaks nor returns, failed requests
            // included.
            onlySleep();
        }

        // Reached only with times at 4, after three failed status requests, because a successful
        // publish breaks with times at 3 or less.
        if (times > 3) {
            ViewPrint.error("Get model status failed.", logWindow.getView());
            return;
        }

        // An empty duration is passed when auto-stop is off.
        String duration = "";
        if (configuration.isAutoStop()) {
            duration = configuration.getAutoStopHours();
        }

        ModelDeploymentObj modelDeploy = new ModelDeploymentObj(id, configuration.getSpecName(),
                configuration.getInstanceNumber(), duration, jobModel.getModelName(), configuration.getEnv());

        ViewPrint.info("Begin to deploy model to real-time service.", logWindow.getView());
        // The deployment refers to the imported model by its id.
        message = APIGService.deployJobModel(SingleInstance.getInstance().getCredential(), modelDeploy.toJSON());
        if (message.getCode() != HttpURLConnection.HTTP_OK) {
            ViewPrint.error("Deploy model to service failed.", logWindow.getView());
            ViewPrint.error("Error code : " + message.getCode(), logWindow.getView());
            ViewPrint.error("Error message : " + message.getMessage(), logWindow.getView());

            ViewPrint.info("Begin to delete model.", logWindow.getView());
            // The imported model is deleted so a failed deployment does not leave it behind; the
            // delete result is only reported.
            message = APIGService.deleteJobModel(SingleInstance.getInstance().getCredential(), id);
            if (message.getCode() != HttpURLConnection.HTTP_OK) {
                ViewPrint.error("Delete model failed.", logWindow.getView());
                ViewPrint.error("Error code : " + message.getCode(), logWindow.getView());
                ViewPrint.error("Error message : " + message.getMessage(), logWindow.getView());
            } else {
                ViewPrint.info("Delete model success.", logWindow.getView());
            }
            return;
        }

        String serviceID = ModelService.getServiceID(message.getMessage());
        // An unparseable deploy response ends the task without any message.
        if (serviceID.equals("")) {
            return;
        }
        ViewPrint.info("Service name : " + configuration.getServiceName(), logWindow.getView());
        ViewPrint.info("Service id : " + serviceID, logWindow.getView());

        // 访问服务获取部署进度和状态
        String viewMessage;
        boolean stop = false;
        String status = "";
        times = 1;
        // Sleeps before each query, so the first status check comes 3 s after the deploy request.
        // Only empty statuses advance times; while the service is deploying the loop continues
        // until the task is canceled.
        while (!stop && times <= 3 && !progressIndicator.isCanceled()) {
            onlySleep();
            message = APIGService.getDeduceServiceStatus(SingleInstance.getInstance().getCredential(), serviceID);
            status = ModelService.getServiceStatus(message.getMessage());
            if (status.equals("")) {
                // times++ prints the value before incrementing, so the retries shown are 1, 2, 3;
                // the third empty status makes times 4 and the loop condition then fails.
                ViewPrint.error("Get service status failed, retry to get model status. Retry times: " + times++,
                        logWindow.getView());
                continue;
            }
            // Any status other than deploying ends polling, whether or not the service came up.
            if (!ModelService.isServiceDeploying(status)) {
                stop = true;
                viewMessage = "Deploy service finished, service status is " + status;
            } else {
                viewMessage = "Deploy service progress : " + ModelService.getServiceProgress(message.getMessage())
                        + "%.";
            }
            ViewPrint.info(viewMessage, logWindow.getView());
        }

        // Reached only after three empty statuses; a cancel or a finished status leaves times at 3
        // or less.
        if (times > 3) {
            ViewPrint.error("Get service status failed, please view it on the cloud.", logWindow.getView());
            return;
        }

        // After a cancel, status holds the last polled value, so this message appears only if that
        // value was running.
        if (status.equals("running")) {
            ViewPrint.info("The service status is running, you can view service on cloud.", logWindow.getView());
            if (!SingleInstance.getInstance().getCredential().isHcs()) {
                ViewPrint.info("Address : " + ModelService.getEndPointURL(), logWindow.getView());
            }
        }
    }

    /**
     * Interruption is logged and swallowed, so the caller simply carries on with its next poll.
     */
    private void onlySleep() {
        try {
            // 每次查询间隔3秒
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            logger.info("MA sleep InterruptedException : " + e.getMessage());
        }
    }

    @Override
    public void onFinished() {
        ModelService.closeResource(project);
    }
}
