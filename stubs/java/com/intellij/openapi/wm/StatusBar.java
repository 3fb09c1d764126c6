// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a project's status bar.
package com.intellij.openapi.wm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A status bar: an info text on the left, widgets on the right. Host side: {@link #addWidget}
 * (from the plugin.xml widget providers) and {@link #getComponent()} for the frame's bottom.
 * Widgets without their own component show their presentation's icon/text in a label, re-read
 * by {@link #updateWidget(String)}.
 */
public class StatusBar {
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JLabel info = new JLabel(" ");
    private final JPanel widgetPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
    private final Map<String, StatusBarWidget> widgets = new ConcurrentHashMap<>();
    private final Map<String, JComponent> components = new ConcurrentHashMap<>();

    /**
     * In IntelliJ StatusBar is an interface obtained through WindowManager for a project frame;
     * here it is a concrete Swing panel whose package-private constructor only code in this
     * package can call.
     */
    StatusBar() {
        panel.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        panel.add(info, BorderLayout.CENTER);
        panel.add(widgetPanel, BorderLayout.EAST);
    }

    private static void onEdt(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    public JComponent getComponent() {
        return panel;
    }

    public void setInfo(String text) {
        onEdt(() -> info.setText(text == null || text.isEmpty() ? " " : text));
    }

    public void addWidget(StatusBarWidget widget) {
        String id = widget.ID();
        JComponent component;
        if (widget instanceof CustomStatusBarWidget) {
            component = ((CustomStatusBarWidget) widget).getComponent();
        } else {
            JLabel label = new JLabel();
            label.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    StatusBarWidget.WidgetPresentation p = widget.getPresentation(StatusBarWidget.PlatformType.DEFAULT);
                    if (p != null && p.getClickConsumer() != null) {
                        p.getClickConsumer().consume(e);
                    } else if (p instanceof StatusBarWidget.MultipleTextValuesPresentation
                            && ((StatusBarWidget.MultipleTextValuesPresentation) p).getPopupStep() != null) {
                        ((StatusBarWidget.MultipleTextValuesPresentation) p).getPopupStep().showUnderneathOf(label);
                    }
                }
            });
            component = label;
        }
        widgets.put(id, widget);
        components.put(id, component);
        widget.install(this);
        onEdt(() -> {
            widgetPanel.add(component);
            refresh(id);
            widgetPanel.revalidate();
        });
    }

    public void removeWidget(String id) {
        StatusBarWidget widget = widgets.remove(id);
        JComponent component = components.remove(id);
        if (widget != null) {
            widget.dispose();
            onEdt(() -> {
                widgetPanel.remove(component);
                widgetPanel.revalidate();
                widgetPanel.repaint();
            });
        }
    }

    public StatusBarWidget getWidget(String id) {
        return widgets.get(id);
    }

    /** Re-reads the widget's presentation (on the EDT). */
    public void updateWidget(String id) {
        onEdt(() -> refresh(id));
    }

    private void refresh(String id) {
        StatusBarWidget widget = widgets.get(id);
        Component component = components.get(id);
        if (widget == null) {
            return;
        }
        if (component instanceof JLabel && !(widget instanceof CustomStatusBarWidget)) {
            JLabel label = (JLabel) component;
            StatusBarWidget.WidgetPresentation p = widget.getPresentation(StatusBarWidget.PlatformType.DEFAULT);
            if (p instanceof StatusBarWidget.IconPresentation) {
                label.setIcon(((StatusBarWidget.IconPresentation) p).getIcon());
            }
            if (p instanceof StatusBarWidget.TextPresentation) {
                label.setText(((StatusBarWidget.TextPresentation) p).getText());
            } else if (p instanceof StatusBarWidget.MultipleTextValuesPresentation) {
                label.setText(((StatusBarWidget.MultipleTextValuesPresentation) p).getSelectedValue());
            }
            label.setToolTipText(p == null ? null : p.getTooltipText());
        }
        component.revalidate();
        component.repaint();
    }
}
