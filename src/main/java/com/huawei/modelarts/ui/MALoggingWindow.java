/*
 * Sets up a single Event Log console tab in a bottom tool window for a project. The constructor
 * finds or registers the event-log window, creates a fresh console view, clears existing tabs and
 * adds one tab wrapping that console. Output is written through getView. The setters only swap the
 * stored references and never rewire the window or its tab.
 */
package com.huawei.modelarts.ui;

import com.huawei.modelarts.service.GeneralService;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.impl.ContentImpl;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class MALoggingWindow
{
    private Project project;
    private ToolWindow window;
    private ConsoleView view;

    public MALoggingWindow(Project fProject)
    {
        project = fProject;
        ToolWindowManager manager = ToolWindowManager.getInstance(project);
        window = manager.getToolWindow(GeneralService.EVENT_LOG_WINDOW_NAME);
        if(null == window)
        {
            // The window is shown only when it is newly registered; an existing window keeps its
            // current visibility.
            window = manager.registerToolWindow(GeneralService.EVENT_LOG_WINDOW_NAME, false, ToolWindowAnchor.BOTTOM);
            window.show(()->{});
        }

        view = new ConsoleViewImpl(project, true);
        ContentManager contentManager = window.getContentManager();
        // Clearing first keeps one Event Log tab per window, so each new instance replaces the
        // earlier console instead of stacking tabs.
        contentManager.removeAllContents(true);
        contentManager.addContent(createContent(view,"Event Log",""));


    }

    private static Content createContent(ConsoleView view, String title, String description)
    {
        Content ret = new ContentImpl(createConsolePanel(view), description, true);
        ret.setTabName(title);
        ret.setDisplayName(title);
        return ret;
    }

    private static JComponent createConsolePanel(ConsoleView view)
    {
        JPanel panel = new JPanel();
        // BorderLayout CENTER lets the console fill the whole tab.
        panel.setLayout(new BorderLayout());
        panel.add(view.getComponent(), BorderLayout.CENTER);
        return panel;
    }

    public Project getProject()
    {
        return project;
    }

    public void setProject(Project project)
    {
        this.project = project;
    }

    public ToolWindow getWindow()
    {
        return window;
    }

    public void setWindow(ToolWindow window)
    {
        this.window = window;
    }

    public ConsoleView getView()
    {
        return view;
    }

    /**
     * The tab keeps showing the console created in the constructor, so a view set here is not
     * displayed.
     */
    public void setView(ConsoleView view)
    {
        this.view = view;
    }
}
