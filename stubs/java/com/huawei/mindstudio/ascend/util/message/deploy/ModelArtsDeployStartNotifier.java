// Stand-in for the host's API (com.huawei.mindstudio; the host IDE is not available here):
// topic "deploy start".
package com.huawei.mindstudio.ascend.util.message.deploy;

import com.huawei.mindstudio.ascend.util.message.TestMsgContext;
import com.intellij.util.messages.Topic;

/**
 * Published by the host to upload (deploy) an operator to OBS.
 */
public interface ModelArtsDeployStartNotifier {
    Topic<ModelArtsDeployStartNotifier> DEPLOY_START_TOPIC = Topic.create("deploy start", ModelArtsDeployStartNotifier.class);

    void deployStart(TestMsgContext context);
}
