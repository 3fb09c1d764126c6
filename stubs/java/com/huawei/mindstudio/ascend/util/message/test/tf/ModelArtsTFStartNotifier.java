// Stand-in for the host's API (com.huawei.mindstudio; the host IDE is not available here):
// topic "tf test start".
package com.huawei.mindstudio.ascend.util.message.test.tf;

import com.huawei.mindstudio.ascend.util.message.TestMsgContext;
import com.intellij.util.messages.Topic;

/**
 * Published by the host to start an operator tf test (upload, then a training job).
 */
public interface ModelArtsTFStartNotifier {
    Topic<ModelArtsTFStartNotifier> TF_START_TOPIC = Topic.create("tf test start", ModelArtsTFStartNotifier.class);

    void tfTestStart(TestMsgContext context);
}
