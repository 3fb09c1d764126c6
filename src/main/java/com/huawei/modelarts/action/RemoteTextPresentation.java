/*
 * Text presentation for the "WidgetTextID" widget. Its selected value starts as a default label
 * and is replaced by RemoteGroup with "<name> is connected", "is disconnected" or "is connecting";
 * updateRemoteStatus reads it back to compare. It has no popup and no click handler, a fixed
 * tooltip, and a fixed max value string.
 */
package com.huawei.modelarts.action;

import com.huawei.mindstudio.annotations.NotNull;
import com.huawei.mindstudio.annotations.Nullable;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.util.Consumer;

import java.awt.event.MouseEvent;

public class RemoteTextPresentation implements StatusBarWidget.MultipleTextValuesPresentation {
    String selectedValue = "ModelArts Remote";

    public @Nullable("null means the widget is unable to show the popup") ListPopup getPopupStep() {
        return null;
    }

    public @Nullable String getSelectedValue() {
        return selectedValue;
    }

    public @NotNull String getMaxValue() {
        return "Max value";
    }

    @Nullable
    @Override
    public String getTooltipText() {
        return "ModelArts Remote";
    }

    @org.jetbrains.annotations.Nullable
    @Override
    public Consumer<MouseEvent> getClickConsumer() {
        return null;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }
}
