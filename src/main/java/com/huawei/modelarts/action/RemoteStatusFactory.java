/*
 * Creates a new RemoteWidget, the text widget with the id "WidgetTextID", for each project the
 * status bar asks about.
 */
package com.huawei.modelarts.action;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.StatusBarWidgetProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteStatusFactory implements StatusBarWidgetProvider {
    @Nullable
    @Override
    public StatusBarWidget getWidget(@NotNull Project project) {
        return new RemoteWidget(project);
    }
}
