// Stand-in for the IntelliJ Platform API (the host IDE, not available here): EDT scheduler.
package com.intellij.util.concurrency;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * Schedules work that then runs on the Swing EDT (the timer thread waits for it); execute and
 * submit(Runnable) go through {@code schedule} and run on the EDT as well.
 */
public class EdtExecutorService {
    private static final ScheduledExecutorService INSTANCE = new ScheduledThreadPoolExecutor(1, r -> {
        Thread t = new Thread(r, "EdtExecutorService timer");
        t.setDaemon(true);
        return t;
    }) {
        @Override
        public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
            return super.schedule(onEdt(command), delay, unit);
        }

        @Override
        public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
            return super.scheduleAtFixedRate(onEdt(command), initialDelay, period, unit);
        }

        @Override
        public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
            return super.scheduleWithFixedDelay(onEdt(command), initialDelay, delay, unit);
        }
    };

    private static Runnable onEdt(Runnable command) {
        return () -> {
            try {
                SwingUtilities.invokeAndWait(command);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                System.err.println("EDT task failed: " + e.getCause());
                e.getCause().printStackTrace();
            }
        };
    }

    public static ScheduledExecutorService getScheduledExecutorInstance() {
        return INSTANCE;
    }

    public static ScheduledExecutorService getInstance() {
        return INSTANCE;
    }
}
