/*
 * Status bar widget with the id "WidgetIconID" that returns a single RemotePresentation for every
 * platform type, so RemoteGroup can look it up, cast it and change its icon.
 */
package com.huawei.modelarts.action;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.impl.status.EditorBasedWidget;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteIconWidget extends EditorBasedWidget {
    RemotePresentation remotePresentation = new RemotePresentation();
    protected RemoteIconWidget(@NotNull Project project) {
        super(project);
    }

    @NotNull
    @Override
    public String ID() {
        return "WidgetIconID";
    }

    @Nullable
    @Override
    public StatusBarWidget.WidgetPresentation getPresentation(@NotNull StatusBarWidget.PlatformType type) {
        return remotePresentation;
    }

}
