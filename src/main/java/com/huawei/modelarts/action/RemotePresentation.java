/*
 * Icon presentation that holds a resource path and loads the icon from it on every getIcon call;
 * the path starts as the run icon, RemoteGroup changes it through setIconPath, and there is no
 * tooltip or click handler.
 */
package com.huawei.modelarts.action;

import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.util.Consumer;

import java.awt.event.MouseEvent;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public class RemotePresentation implements StatusBarWidget.IconPresentation {
    String iconPath = "/icons/run.svg";
    @Nullable
    @Override
    public Icon getIcon() {
        return IconLoader.getIcon(iconPath);
    }

    @Nullable
    @Override
    public String getTooltipText() {
        return null;
    }

    @Nullable
    @Override
    public Consumer<MouseEvent> getClickConsumer() {
        return null;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }
}
