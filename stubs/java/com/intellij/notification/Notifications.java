// Stand-in for the IntelliJ Platform API (the host IDE, not available here): notification bus.
package com.intellij.notification;

import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/** Receiver of notifications. */
public interface Notifications {
    void notify(Notification notification);

    /**
     * Prints {@code [TYPE] title: content} to stdout and, with a display, shows a balloon window at
     * the bottom right of the screen for eight seconds (click to close).
     */
    class Bus {
        private static int shown;

        public static void notify(Notification notification) {
            notify(notification, null);
        }

        /**
         * The project argument and the notification's group id are ignored here. In the platform,
         * the project decides which window shows the notification, and the group decides how it is
         * displayed.
         */
        public static void notify(Notification notification, Project project) {
            System.out.println("[" + notification.getType() + "] " + notification.getTitle() + ": "
                    + notification.getContent());
            if (!GraphicsEnvironment.isHeadless()) {
                SwingUtilities.invokeLater(() -> showBalloon(notification));
            }
        }

        private static void showBalloon(Notification notification) {
            JWindow window = new JWindow();
            window.setAlwaysOnTop(true);
            window.setFocusableWindowState(false);
            JPanel panel = new JPanel(new BorderLayout(4, 4));
            Color border = notification.getType() == NotificationType.ERROR ? Color.RED
                    : notification.getType() == NotificationType.WARNING ? Color.ORANGE : new Color(0x3574F0);
            panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(border, 2),
                    BorderFactory.createEmptyBorder(6, 8, 6, 8)));
            panel.add(new JLabel("<html><b>" + escape(notification.getTitle()) + "</b></html>"), BorderLayout.NORTH);
            panel.add(new JLabel("<html><div style='width:260px'>" + escape(notification.getContent())
                    + "</div></html>"), BorderLayout.CENTER);
            window.setContentPane(panel);
            window.pack();
            Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            int slot = shown++ % 4;
            window.setLocation(screen.x + screen.width - window.getWidth() - 16,
                    screen.y + screen.height - (window.getHeight() + 8) * (slot + 1) - 16);
            Timer timer = new Timer(8000, e -> window.dispose());
            timer.setRepeats(false);
            panel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    timer.stop();
                    window.dispose();
                }
            });
            window.setVisible(true);
            timer.start();
        }

        private static String escape(String text) {
            return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\n", "<br>");
        }
    }
}
