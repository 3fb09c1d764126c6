// Stand-in for the IntelliJ Platform API (the host IDE, not available here): runs progress tasks.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Runs a {@link Task} on its own thread with a {@link ProgressIndicatorBase}, then calls the
 * task's completion callbacks on the EDT. A {@link Task.Modal} started on the EDT shows a modal
 * progress dialog (with Cancel when cancellable) until it ends.
 */
public class ProgressManager {
    private static final ProgressManager INSTANCE = new ProgressManager();

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    public void run(Task task) {
        ProgressIndicatorBase indicator = new ProgressIndicatorBase();
        // Only a Modal task started on the EDT with a display gets a dialog; Backgroundable's
        // shouldStartInBackground is never consulted and no progress appears in the status bar,
        // unlike IntelliJ, which shows background tasks there.
        if (task.isModal() && SwingUtilities.isEventDispatchThread() && !GraphicsEnvironment.isHeadless()) {
            JDialog dialog = progressDialog(task, indicator);
            Thread worker = new Thread(() -> {
                Throwable error = work(task, indicator);
                SwingUtilities.invokeLater(() -> {
                    dialog.dispose();
                    finish(task, indicator, error);
                });
            }, task.getTitle());
            worker.setDaemon(true);
            worker.start();
            dialog.setVisible(true);
        } else if (task.isModal()) {
            Throwable error = work(task, indicator);
            ApplicationManager.getApplication().invokeAndWait(() -> finish(task, indicator, error));
        } else {
            Thread worker = new Thread(() -> {
                Throwable error = work(task, indicator);
                SwingUtilities.invokeLater(() -> finish(task, indicator, error));
            }, "Task: " + task.getTitle());
            worker.setDaemon(true);
            worker.start();
        }
    }

    private static Throwable work(Task task, ProgressIndicatorBase indicator) {
        indicator.setText(task.getTitle());
        indicator.start();
        try {
            task.run(indicator);
            return null;
        } catch (Throwable t) {
            return t;
        } finally {
            indicator.stop();
        }
    }

    private static void finish(Task task, ProgressIndicator indicator, Throwable error) {
        try {
            if (error instanceof ProcessCanceledException || (error == null && indicator.isCanceled())) {
                task.onCancel();
            } else if (error != null) {
                task.onThrowable(error);
            } else {
                task.onSuccess();
            }
        } finally {
            task.onFinished();
        }
    }

    private static JDialog progressDialog(Task task, ProgressIndicatorBase indicator) {
        JDialog dialog = new JDialog((java.awt.Frame) null, task.getTitle(), true);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        JLabel label = new JLabel(task.getTitle());
        JProgressBar bar = new JProgressBar(0, 1000);
        JPanel panel = new JPanel(new BorderLayout(8, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(label, BorderLayout.NORTH);
        panel.add(bar, BorderLayout.CENTER);
        if (task.isCancellable()) {
            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(e -> indicator.cancel());
            panel.add(cancel, BorderLayout.EAST);
        }
        Timer timer = new Timer(200, e -> {
            // Only the indicator's text and fraction reach the dialog; text2 is never displayed in
            // this stub, whereas IntelliJ's progress window shows it as a second line.
            label.setText(indicator.getText() == null ? task.getTitle() : indicator.getText());
            bar.setIndeterminate(indicator.isIndeterminate());
            bar.setValue((int) (indicator.getFraction() * 1000));
        });
        timer.start();
        dialog.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent e) {
                timer.stop();
            }
        });
        dialog.setContentPane(panel);
        dialog.setSize(420, 110);
        dialog.setLocationRelativeTo(null);
        return dialog;
    }
}
