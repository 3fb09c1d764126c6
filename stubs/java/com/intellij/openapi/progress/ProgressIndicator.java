// Stand-in for the IntelliJ Platform API (the host IDE, not available here): progress indicator.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ModalityState;

/** Progress of a running task: text, fraction and cancellation. */
public interface ProgressIndicator {
    void start();

    void stop();

    boolean isRunning();

    void cancel();

    boolean isCanceled();

    void setText(String text);

    String getText();

    void setText2(String text);

    String getText2();

    double getFraction();

    void setFraction(double fraction);

    void pushState();

    void popState();

    boolean isModal();

    ModalityState getModalityState();

    void setModalityProgress(ProgressIndicator modalityProgress);

    boolean isIndeterminate();

    void setIndeterminate(boolean indeterminate);

    void checkCanceled() throws ProcessCanceledException;

    boolean isPopupWasShown();

    boolean isShowing();
}
