/*
 * Implements the IDE's ProgressIndicator with little behavior: only the cancel flag, text and
 * fraction are stored, and most other overridden methods do nothing or return fixed values such as
 * false or null. It also carries the Backgroundable task it was created for, and MyProgressManager
 * cancels a group of these through cancel().
 */
package com.huawei.modelarts.instance;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MyProgressIndicator implements ProgressIndicator {
    /**
     * Starts false and is set only by cancel(); nothing resets it, so a cancelled indicator stays
     * cancelled.
     */
    private boolean cancel;

    private String text;

    private double fraction;

    /**
     * Kept only for getTask and setTask; none of the indicator methods read it.
     */
    private Task.Backgroundable task;

    public MyProgressIndicator(Task.Backgroundable task) {
        this.task = task;
        this.cancel = false;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public boolean isRunning() {
        // Reports not running even between start and stop, since both of those do nothing.
        return false;
    }

    @Override
    public void cancel() {
        this.cancel = true;
    }

    @Override
    public boolean isCanceled() {
        // Cancellation is seen only by reading this flag, because checkCanceled below throws
        // nothing.
        return this.cancel;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return this.text;
    }

    @Override
    public void setText2(String text) {

    }

    @Override
    public String getText2() {
        return null;
    }

    @Override
    public double getFraction() {
        return this.fraction;
    }

    @Override
    public void setFraction(double fraction) {
        // Stored as given, with no clamping to the 0 to 1 range.
        this.fraction = fraction;
    }

    @Override
    public void pushState() {

    }

    @Override
    public void popState() {

    }

    @Override
    public boolean isModal() {
        return false;
    }

    @NotNull
    @Override
    public ModalityState getModalityState() {
        return null;
    }

    @Override
    public void setModalityProgress(@Nullable ProgressIndicator progressIndicator) {

    }

    @Override
    public boolean isIndeterminate() {
        return false;
    }

    @Override
    public void setIndeterminate(boolean indeterminate) {

    }

    @Override
    public void checkCanceled() throws ProcessCanceledException {

    }

    @Override
    public boolean isPopupWasShown() {
        return false;
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    public Task.Backgroundable getTask() {
        return task;
    }

    public void setTask(Task.Backgroundable task) {
        this.task = task;
    }
}
