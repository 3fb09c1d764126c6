// Stand-in for the host's API (com.huawei.mindstudio; the host IDE is not available here):
// topic "deploy stop".
package com.huawei.mindstudio.ascend.util.message.deploy;

import com.huawei.mindstudio.ascend.util.message.MsgContext;
import com.intellij.util.messages.Topic;

/**
 * Published by the host to stop the running deploy.
 */
public interface ModelArtsDeployStopNotifier {
    Topic<ModelArtsDeployStopNotifier> DEPLOY_STOP_TOPIC = Topic.create("deploy stop", ModelArtsDeployStopNotifier.class);

    void deployStop(MsgContext context);
}
