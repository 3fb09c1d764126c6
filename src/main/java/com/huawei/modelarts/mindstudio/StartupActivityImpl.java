/*
 * Runs when a project opens and wires that project's message-bus subscriptions through a new
 * Subscriber.
 */
package com.huawei.modelarts.mindstudio;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;

import org.jetbrains.annotations.NotNull;

public class StartupActivityImpl implements StartupActivity {
    @Override
    public void runActivity(@NotNull Project project) {
        Subscriber subscriber = new Subscriber(project);
        subscriber.init();
    }
}
