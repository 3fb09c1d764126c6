// Stand-in for the host's API (com.huawei.mindstudio; the host IDE is not available here):
// topic "tf test stop".
package com.huawei.mindstudio.ascend.util.message.test.tf;

import com.huawei.mindstudio.ascend.util.message.MsgContext;
import com.intellij.util.messages.Topic;

/**
 * Published by the host to stop the running tf test.
 */
public interface ModelArtsTFStopNotifier {
    Topic<ModelArtsTFStopNotifier> TF_STOP_TOPIC = Topic.create("tf test stop", ModelArtsTFStopNotifier.class);

    void tfTestStop(MsgContext context);
}
