// Stand-in for the IntelliJ Platform API (the host IDE, not available here): working progress indicator.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ModalityState;

import java.util.ArrayDeque;
import java.util.Deque;

/** A thread-safe indicator that keeps its text, fraction and cancel flag. */
public class ProgressIndicatorBase implements ProgressIndicator {
    /**
     * The argument to setModalityProgress is ignored in this stub, so isModal always stays false
     * and getModalityState always stays non-modal, whereas IntelliJ's indicator becomes modal once
     * a modality progress is set.
     */
    private final Deque<Object[]> states = new ArrayDeque<>();
    private volatile boolean running;
    private volatile boolean canceled;
    private volatile boolean indeterminate = true;
    private volatile String text;
    private volatile String text2;
    private volatile double fraction;

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText2(String text) {
        this.text2 = text;
    }

    @Override
    public String getText2() {
        return text2;
    }

    @Override
    public double getFraction() {
        return fraction;
    }

    @Override
    public void setFraction(double fraction) {
        this.fraction = fraction;
    }

    @Override
    public synchronized void pushState() {
        states.push(new Object[]{text, text2, fraction});
    }

    @Override
    public synchronized void popState() {
        Object[] state = states.poll();
        if (state != null) {
            setText((String) state[0]);
            setText2((String) state[1]);
            setFraction((Double) state[2]);
        }
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public ModalityState getModalityState() {
        return ModalityState.NON_MODAL;
    }

    @Override
    public void setModalityProgress(ProgressIndicator modalityProgress) {
    }

    @Override
    public boolean isIndeterminate() {
        return indeterminate;
    }

    @Override
    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    @Override
    public void checkCanceled() throws ProcessCanceledException {
        if (canceled) {
            throw new ProcessCanceledException();
        }
    }

    @Override
    public boolean isPopupWasShown() {
        return false;
    }

    @Override
    public boolean isShowing() {
        return running;
    }
}
