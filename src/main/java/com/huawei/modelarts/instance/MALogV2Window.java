/*
 * Pairs an IDE tool window with a console view so both travel as one value; SingleInstance caches
 * one per project and shows its window on each lookup.
 */
package com.huawei.modelarts.instance;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.wm.ToolWindow;

public class MALogV2Window {
    private ToolWindow window;
    private ConsoleView view;

    public MALogV2Window(ToolWindow window, ConsoleView view) {
        this.window = window;
        this.view = view;
    }

    public ToolWindow getWindow() {
        return window;
    }

    public void setWindow(ToolWindow window) {
        this.window = window;
    }

    public ConsoleView getView() {
        return view;
    }

    public void setView(ConsoleView view) {
        this.view = view;
    }
}
