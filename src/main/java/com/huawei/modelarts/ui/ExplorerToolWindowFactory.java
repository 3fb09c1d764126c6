/*
 * Fills a tool window with the job explorer: it builds an ExplorerToolWindow for the project,
 * wraps that explorer's panel as untitled content, adds it to the window, and records the explorer
 * in SingleInstance under that project.
 */
package com.huawei.modelarts.ui;

import com.huawei.modelarts.instance.SingleInstance;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;

import org.jetbrains.annotations.NotNull;

public class ExplorerToolWindowFactory implements ToolWindowFactory {

    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        // ModelArts Explorer window
        ExplorerToolWindow explorerToolWindow = new ExplorerToolWindow(toolWindow, project);
        ContentFactory contentFactory = ContentFactory.SERVICE.getInstance();
        // The empty display name leaves the single tab without a title, and false makes the
        // content not lockable.
        Content content = contentFactory.createContent(explorerToolWindow.getContent(), "", false);
        toolWindow.getContentManager().addContent(content);
        SingleInstance.getInstance().setExplorerWindow(project, explorerToolWindow);
    }
}
