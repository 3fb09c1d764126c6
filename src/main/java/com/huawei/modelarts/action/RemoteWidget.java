/*
 * Status bar text widget with the id "WidgetTextID" that returns the same RemoteTextPresentation
 * for every platform type; RemoteGroup casts that presentation to read its text and set it.
 */
package com.huawei.modelarts.action;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.impl.status.EditorBasedWidget;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteWidget extends EditorBasedWidget {
    RemoteTextPresentation remotePresentation = new RemoteTextPresentation();
    protected RemoteWidget(@NotNull Project project) {
        super(project);
    }

    @NotNull
    @Override
    public String ID() {
        return "WidgetTextID";
    }

    @Nullable
    @Override
    public StatusBarWidget.WidgetPresentation getPresentation(@NotNull StatusBarWidget.PlatformType type) {
        return remotePresentation;
    }
}
