/*
 * Custom status bar widget with the id "ModelArts" that is itself the Swing text panel it shows.
 */
package com.huawei.modelarts.action;

import com.intellij.openapi.wm.CustomStatusBarWidget;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.impl.status.TextPanel;

import java.awt.Graphics;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteStatusPanel extends TextPanel implements CustomStatusBarWidget {
    @Override
    public JComponent getComponent() {
        return this;
    }

    @NotNull
    @Override
    public String ID() {
        return "ModelArts";
    }

    @Nullable
    @Override
    public StatusBarWidget.WidgetPresentation getPresentation(@NotNull StatusBarWidget.PlatformType type) {
        // Returns no presentation, and installing, painting and disposing add nothing to what
        // TextPanel already does, so only the panel itself is shown.
        return null;
    }

    @Override
    public void install(@NotNull StatusBar statusBar) {
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
    }

    @Override
    public void dispose() {

    }
}
