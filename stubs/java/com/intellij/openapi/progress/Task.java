// Stand-in for the IntelliJ Platform API (the host IDE, not available here): a progress task.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

/**
 * Work run by {@link ProgressManager#run(Task)}: {@link #run} on a background thread, then
 * {@code onSuccess}/{@code onCancel}/{@code onThrowable} and {@code onFinished} on the EDT.
 */
public abstract class Task {
    protected final Project myProject;
    protected String myTitle;
    private final boolean myCanBeCancelled;

    public Task(Project project, String title, boolean canBeCancelled) {
        myProject = project;
        myTitle = title;
        myCanBeCancelled = canBeCancelled;
    }

    public abstract void run(ProgressIndicator indicator);

    public void onSuccess() {
    }

    public void onCancel() {
    }

    public void onThrowable(Throwable error) {
        System.err.println("Task \"" + myTitle + "\" failed: " + error);
        error.printStackTrace();
    }

    public void onFinished() {
    }

    public Project getProject() {
        return myProject;
    }

    public String getTitle() {
        return myTitle;
    }

    public Task setTitle(String title) {
        myTitle = title;
        return this;
    }

    public boolean isCancellable() {
        return myCanBeCancelled;
    }

    public boolean isModal() {
        return false;
    }

    /** A task run in the background. */
    public abstract static class Backgroundable extends Task {
        private final PerformInBackgroundOption backgroundOption;

        public Backgroundable(Project project, String title) {
            this(project, title, true, PerformInBackgroundOption.ALWAYS_BACKGROUND);
        }

        public Backgroundable(Project project, String title, boolean canBeCancelled) {
            this(project, title, canBeCancelled, PerformInBackgroundOption.ALWAYS_BACKGROUND);
        }

        public Backgroundable(Project project, String title, boolean canBeCancelled,
                              PerformInBackgroundOption backgroundOption) {
            super(project, title, canBeCancelled);
            this.backgroundOption = backgroundOption;
        }

        public boolean shouldStartInBackground() {
            return backgroundOption == null || backgroundOption.shouldStartInBackground();
        }
    }

    /** A task during which the host shows a modal progress dialog. */
    public abstract static class Modal extends Task {
        public Modal(Project project, String title, boolean canBeCancelled) {
            super(project, title, canBeCancelled);
        }

        @Override
        public boolean isModal() {
            return true;
        }
    }
}
