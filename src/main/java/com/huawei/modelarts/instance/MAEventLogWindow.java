package com.huawei.modelarts.instance;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.wm.ToolWindow;

/**
 * Window for show log event.
 */
public class MAEventLogWindow {
    /**
     * Pairs a tool window with the console view that shows event log text. SingleInstance keeps
     * one per project and shows the window each time it is looked up.
     */
    private ToolWindow window;
    private ConsoleView view;

    public MAEventLogWindow(ToolWindow window, ConsoleView view) {
        this.window = window;
        this.view = view;
    }

    /**
     * Get window.
     *
     * @return value of window
     */
    public ToolWindow getWindow() {
        return window;
    }

    /**
     * Set window.
     *
     * @param window window.
     */
    public void setWindow(ToolWindow window) {
        this.window = window;
    }

    /**
     * Get view.
     *
     * @return value of view
     */
    public ConsoleView getView() {
        return view;
    }

    /**
     * Set view.
     *
     * @param view view.
     */
    public void setView(ConsoleView view) {
        this.view = view;
    }
}
