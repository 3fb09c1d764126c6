// Stand-in for the IntelliJ Platform API (the host IDE, not available here): status-bar widget.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.util.Consumer;

import java.awt.event.MouseEvent;

import javax.swing.Icon;

/** A widget of the {@link StatusBar}, drawn from its presentation (or its own component, see {@link CustomStatusBarWidget}). */
public interface StatusBarWidget extends Disposable {
    String ID();

    WidgetPresentation getPresentation(PlatformType type);

    void install(StatusBar statusBar);

    /** Look-and-feel family asked for. */
    enum PlatformType {
        DEFAULT, MAC
    }

    /** What the status bar shows for a widget. */
    interface WidgetPresentation {
        String getTooltipText();

        Consumer<MouseEvent> getClickConsumer();
    }

    /** An icon. */
    interface IconPresentation extends WidgetPresentation {
        Icon getIcon();
    }

    /** A text. */
    interface TextPresentation extends WidgetPresentation {
        String getText();
    }

    /** A current value with a popup of choices. */
    interface MultipleTextValuesPresentation extends WidgetPresentation {
        ListPopup getPopupStep();

        String getSelectedValue();

        default String getMaxValue() {
            return getSelectedValue();
        }
    }
}
