// Stand-in for the IntelliJ Platform API (the host IDE, not available here): the handle of a running process.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Controls a process and tells listeners about it. Subclasses report output with
 * {@link #notifyTextAvailable} and the end with {@link #notifyProcessTerminated} or
 * {@link #notifyProcessDetached}.
 */
public abstract class ProcessHandler extends UserDataHolderBase {
    private final List<ProcessListener> listeners = new CopyOnWriteArrayList<>();
    private final CountDownLatch ended = new CountDownLatch(1);
    private volatile boolean startNotified;
    private volatile boolean terminating;
    private volatile boolean terminated;
    private volatile Integer exitCode;

    /** Kills the process; it must end with {@link #notifyProcessTerminated}. */
    protected abstract void destroyProcessImpl();

    /** Lets go of the process; it must end with {@link #notifyProcessDetached}. */
    protected abstract void detachProcessImpl();

    /** Whether stopping the run detaches rather than destroys. */
    public abstract boolean detachIsDefault();

    /** The process's standard input, or null. */
    public abstract OutputStream getProcessInput();

    /** Tells listeners the process started; subclasses start reading output here. */
    public void startNotify() {
        synchronized (this) {
            if (startNotified) {
                return;
            }
            startNotified = true;
        }
        ProcessEvent event = new ProcessEvent(this);
        listeners.forEach(l -> l.startNotified(event));
    }

    public void destroyProcess() {
        if (beginTermination(true)) {
            destroyProcessImpl();
        }
    }

    public void detachProcess() {
        if (beginTermination(false)) {
            detachProcessImpl();
        }
    }

    private boolean beginTermination(boolean destroy) {
        synchronized (this) {
            if (terminating || terminated) {
                return false;
            }
            terminating = true;
        }
        ProcessEvent event = new ProcessEvent(this);
        listeners.forEach(l -> l.processWillTerminate(event, destroy));
        return true;
    }

    public void notifyTextAvailable(String text, Key outputType) {
        ProcessEvent event = new ProcessEvent(this, text);
        listeners.forEach(l -> l.onTextAvailable(event, outputType));
    }

    protected void notifyProcessTerminated(int exitCode) {
        this.exitCode = exitCode;
        finish(new ProcessEvent(this, exitCode));
    }

    protected void notifyProcessDetached() {
        finish(new ProcessEvent(this));
    }

    private void finish(ProcessEvent event) {
        synchronized (this) {
            if (terminated) {
                return;
            }
            terminating = true;
            terminated = true;
        }
        listeners.forEach(l -> l.processTerminated(event));
        ended.countDown();
    }

    public boolean isStartNotified() {
        return startNotified;
    }

    public boolean isProcessTerminating() {
        return terminating && !terminated;
    }

    public boolean isProcessTerminated() {
        return terminated;
    }

    /** The exit code, or null while running or when detached. */
    public Integer getExitCode() {
        return exitCode;
    }

    /** Waits until the process ends (or is detached). */
    public boolean waitFor() {
        try {
            ended.await();
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public boolean waitFor(long timeoutMillis) {
        try {
            return ended.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void addProcessListener(ProcessListener listener) {
        listeners.add(listener);
    }

    public void removeProcessListener(ProcessListener listener) {
        listeners.remove(listener);
    }
}
