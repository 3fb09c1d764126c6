/*
 * Connects the project's message bus to MindStudioService. init subscribes four listeners, one for
 * each deploy and TF test start/stop topic, and each forwards its context together with the
 * captured project. init should run once per project, as StartupActivityImpl does on open, because
 * every call adds another listener per topic.
 */
package com.huawei.modelarts.mindstudio;

import com.huawei.mindstudio.ascend.util.message.deploy.ModelArtsDeployStartNotifier;
import com.huawei.mindstudio.ascend.util.message.deploy.ModelArtsDeployStopNotifier;
import com.huawei.mindstudio.ascend.util.message.test.tf.ModelArtsTFStartNotifier;
import com.huawei.mindstudio.ascend.util.message.test.tf.ModelArtsTFStopNotifier;
import com.intellij.openapi.project.Project;

public class Subscriber {
    /**
     * Captured by every listener so events reach the handlers for this project only.
     */
    private Project project;

    public Subscriber(Project project) {
        this.project = project;
    }

    public void init() {
        subscribeDeployStart();
        subscribeDeployStop();
        subscribeTfTestStart();
        subscribeTfTestStop();
    }

    private void subscribeTfTestStart() {
        // Each connect() opens its own connection with no parent Disposable, so it stays
        // subscribed until the project's bus is disposed.
        project.getMessageBus().connect().subscribe(ModelArtsTFStartNotifier.TF_START_TOPIC,
                (ModelArtsTFStartNotifier) modelArtsTfTestStartContext -> MindStudioService.tfTestStart(project, modelArtsTfTestStartContext));

    }

    private void subscribeTfTestStop() {
        project.getMessageBus().connect().subscribe(ModelArtsTFStopNotifier.TF_STOP_TOPIC,
                (ModelArtsTFStopNotifier) modelArtsTfTestStopContext -> MindStudioService.tfTestStop(project, modelArtsTfTestStopContext));

    }

    private void subscribeDeployStart() {
        // The cast tells the compiler which listener interface the lambda implements for this
        // topic.
        project.getMessageBus().connect().subscribe(ModelArtsDeployStartNotifier.DEPLOY_START_TOPIC,
                (ModelArtsDeployStartNotifier) modelArtsDeployStartContext -> MindStudioService.deployStart(project, modelArtsDeployStartContext));
    }

    private void subscribeDeployStop() {
        project.getMessageBus().connect().subscribe(ModelArtsDeployStopNotifier.DEPLOY_STOP_TOPIC,
                (ModelArtsDeployStopNotifier) modelArtsDeployStopContext -> MindStudioService.deployStop(project, modelArtsDeployStopContext));
    }

}
