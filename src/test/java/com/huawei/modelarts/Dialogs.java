/*
 * Watches for message dialogs on a daemon thread and answers each one with a fixed option, keeping
 * its text for the test. Every 100 ms the thread scans all windows for a showing JDialog whose
 * first content component is a JOptionPane that has no value yet. It records that pane's message,
 * then on the event thread sets the answer and disposes the window. The identity set makes sure
 * each pane is answered once, even if later scans still see it before the dispose runs. Use it in
 * try-with-resources so close() stops the watching.
 */
package com.huawei.modelarts;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: answers the message dialogs (JOptionPane) that the plug-in opens, as a user
 * would, and keeps their messages.
 */
public final class Dialogs implements AutoCloseable {
    /**
     * Written by the watcher thread and read by the test thread, so every access synchronizes on
     * this list.
     */
    private final List<String> messages = new ArrayList<>();

    /**
     * The pane stays showing until the queued dispose runs, so the next scan can see it again;
     * add() returns false then, and the pane is skipped.
     */
    private final Set<JOptionPane> answered = Collections.newSetFromMap(new IdentityHashMap<>());

    private final Thread watcher;

    /**
     * Volatile so that close() on the test thread is seen by the watcher loop.
     */
    private volatile boolean running = true;

    /**
     * Starts answering every message dialog that opens with the given option (for example
     * JOptionPane.OK_OPTION or YES_OPTION).
     */
    public Dialogs(int answer) {
        watcher = new Thread(() -> {
            while (running) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        JOptionPane pane = find((JDialog) window);
                        if (pane != null && answered.add(pane)) {
                            synchronized (messages) {
                                messages.add(String.valueOf(pane.getMessage()));
                            }
                            // The pane and window are changed on the event dispatch thread; the
                            // blocked show call then returns the value set here.
                            SwingUtilities.invokeLater(() -> {
                                pane.setValue(answer);
                                window.dispose();
                            });
                        }
                    }
                }
                try {
                    // A dialog may therefore stay open up to about 100 ms before it is answered.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // Raised by close(), which ends the thread at once instead of after the next
                    // pass.
                    return;
                }
            }
        }, "dialogs");
        // Daemon, so a watcher that is never closed does not keep the test JVM running.
        watcher.setDaemon(true);
        watcher.start();
    }

    private static JOptionPane find(JDialog dialog) {
        if (dialog.getContentPane().getComponentCount() > 0
                && dialog.getContentPane().getComponent(0) instanceof JOptionPane) {
            JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
            // A pane that already holds a value has been answered, by this helper or by code, and
            // is left alone.
            return pane.getValue() == JOptionPane.UNINITIALIZED_VALUE ? pane : null;
        }
        return null;
    }

    /**
     * The messages of the dialogs answered so far.
     */
    public List<String> messages() {
        synchronized (messages) {
            // Returns a copy, so the caller can iterate while the watcher keeps adding.
            return new ArrayList<>(messages);
        }
    }

    @Override
    public void close() {
        running = false;
        watcher.interrupt();
    }
}
